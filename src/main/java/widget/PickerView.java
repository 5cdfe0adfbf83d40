package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected one sits in the middle, larger and darker, its neighbours
 * above and below. A drag moves the wheel; on release (a fling glides on) it settles on the
 * nearest item and reports that item's text.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE_ITEMS = 5; // 可见的行数
	private static final float ITEM_HEIGHT_DP = 40;
	private static final float FLING_GLIDE_SECONDS = 0.25f; // 快速滑动后再滑行的时长
	private static final long SETTLE_STEP_MS = 16;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	// Wheel position in items: the item at this index is drawn at the middle; fractions lie between.
	private float mPosition;
	private float mLastY;
	private int mSettleTarget = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private VelocityTracker mVelocityTracker;
	private onSelectListener mSelectListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// Moves a quarter of the way to the target each frame, so the wheel eases onto the item.
	private final Runnable mSettle = new Runnable() {
		public void run() {
			float diff = mSettleTarget - mPosition;
			if (Math.abs(diff) < 0.01f) {
				mPosition = mSettleTarget;
				mCurrentSelected = mSettleTarget;
				mSettleTarget = -1;
				invalidate();
				if (mSelectListener != null)
					mSelectListener.onSelect(mDataList.get(mCurrentSelected));
				return;
			}
			float step = diff / 4;
			if (Math.abs(step) < 0.01f)
				step = Math.signum(diff) * 0.01f;
			mPosition += step;
			invalidate();
			mHandler.postDelayed(this, SETTLE_STEP_MS);
		}
	};

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the items and selects the middle one. */
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		setSelected(mDataList.size() / 2);
	}

	/** Selects the item at index without reporting it. */
	public void setSelected(int selected) {
		mHandler.removeCallbacks(mSettle);
		mSettleTarget = -1;
		mCurrentSelected = selected;
		mPosition = selected;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : ITEM_HEIGHT_DP * mDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (ITEM_HEIGHT_DP * mDensity * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = itemHeight();
		float maxTextSize = itemHeight * 0.55f;
		float centerY = getHeight() / 2f;
		int first = Math.max(0, (int) Math.floor(mPosition - VISIBLE_ITEMS / 2f - 1));
		int last = Math.min(mDataList.size() - 1, (int) Math.ceil(mPosition + VISIBLE_ITEMS / 2f + 1));
		for (int i = first; i <= last; i++) {
			float distance = i - mPosition; // 与中间行相隔的行数
			// Size and opacity fall off with the distance from the middle row.
			float scale = Math.max(0, 1 - Math.abs(distance) / (VISIBLE_ITEMS / 2f + 0.5f));
			mPaint.setTextSize(maxTextSize * (0.6f + 0.4f * scale));
			mPaint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = centerY + distance * itemHeight - (fm.top + fm.bottom) / 2;
			canvas.drawText(mDataList.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty())
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mSettle);
			mLastY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings earlier items to the middle; the wheel stops half a row past either end.
			mPosition -= (event.getY() - mLastY) / itemHeight();
			mPosition = Math.max(-0.5f, Math.min(mDataList.size() - 0.5f, mPosition));
			mLastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity(); // px/s
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			float glide = 0;
			if (Math.abs(velocity) > 1000 * mDensity)
				glide = velocity * FLING_GLIDE_SECONDS / itemHeight();
			int target = Math.round(mPosition - glide);
			mSettleTarget = Math.max(0, Math.min(mDataList.size() - 1, target));
			mHandler.post(mSettle);
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mSettle);
		super.onDetachedFromWindow();
	}
}

// Stand-in for TuSdk's TuFragment: the type of a component's last screen; the stand-in components have none and pass null.
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}

// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import java.util.List;

/** Called on the main thread when the operation ends; the exception is null on success. */
public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> avObjects, AVException e);
}

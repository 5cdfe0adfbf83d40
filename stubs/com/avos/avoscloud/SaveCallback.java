// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

/** Called on the main thread when the operation ends; the exception is null on success. */
public abstract class SaveCallback {
    public abstract void done(AVException e);
}

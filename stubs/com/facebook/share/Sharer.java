// Stand-in for the Facebook SDK's Sharer: the result type of a finished share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}

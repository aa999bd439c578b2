// Stand-in for Google Play's in-app review API: what a completed review request hands back.
package com.google.android.play.core.review;

public class ReviewInfo {
}

/*
 * Relays Vungle publisher SDK callbacks to the listeners held in static fields of WJVungle, and
 * keeps its shared isVideoStarted and isVungleCached flags in step. Each relay is posted to
 * WJVungle.handler, so it runs after the SDK callback returns: start sends a pause notice, end
 * sends a resume notice, and a completed view sends the completion notice.
 */
package wj.utils;

import com.vungle.publisher.EventListener;

class WJVungleEventListener implements EventListener {
    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        WJLog.LOGD("Vungle play completed: " + isCompletedView + (isCompletedView ? ", callback" : ""));
        if (isCompletedView) {
            // Only a fully completed view triggers the completion callback, and a zero delay still
            // defers it to a later handler turn.
            WJVungle.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(WJVungle.listener != null) {
                        WJVungle.listener.onVungleCompleted();
                    }
                }
            }, 0);
        } else if (!WJVungle.isVideoStarted){
            // A view that ended incomplete before onAdStart ever set isVideoStarted is treated as
            // an unplayable cached ad.
            WJLog.LOGD("Vungle can't play current video, set cached false.");
            WJVungle.isVungleCached = false;
        }
    }

    @Override
    public void onAdStart() {
        WJVungle.isVideoStarted = true;
        WJLog.LOGD("Vungle play started.");
        WJVungle.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(WJVungle.pauseListener != null) {
                    WJVungle.pauseListener.onVunglePause();
                }
            }
        }, 0);
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        WJLog.LOGD("Vungle play ended, wasSuccessfulView=" + wasSuccessfulView + ", wasCallToActionClicked=" + wasCallToActionClicked);
        // Unlike the other relays, resume waits 200 ms after the ad ends.
        WJVungle.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(WJVungle.resumeListener != null) {
                    WJVungle.resumeListener.onVungleResume();
                }
            }
        }, 200);

    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        WJLog.LOGD("Vungle playable changed: " + isAdPlayable);
        // The SDK's availability report overwrites the cached flag either way, true or false.
        WJVungle.isVungleCached = isAdPlayable;
    }

    @Override
    public void onAdUnavailable(String reason) {
        WJLog.LOGD("Vungle unavailable: " + reason);
    }
}

package talbevan.com.ipcam.ultil;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that records in the public DoubleTap flag whether the latest gesture seen was a
 * double tap. A double tap sets the flag and any fling clears it, so a caller feeds events through
 * a GestureDetector and reads the flag afterwards.
 */
public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;

	private static final int SWIPE_MAX_OFF_PATH = 250;

	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	public boolean DoubleTap=false;
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		 DoubleTap=true;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		DoubleTap=false;
	    try {
		        // A fling drifting more than 250 px vertically is rejected with false before the
		        // horizontal tests run.
		        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
		            return false;
		        // right to left swipe
		        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		           
		        }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		      
		        }
		    } catch (Exception e) {
		        // nothing
		    }
		    return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	


}

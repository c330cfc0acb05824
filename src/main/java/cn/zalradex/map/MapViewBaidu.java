/*
 * Extends the map view to tell a tap from a drag. On release without a drag, it converts the touch
 * point to map coordinates and posts them in a Message to the handler of the hosting Context.
 * Every touch event still goes on to the underlying map, so panning and zooming keep working.
 */
package cn.zalradex.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapViewBaidu  extends MapView {
	/**
	 * Holds either null or the literal "MOVE", and is compared by reference against that same
	 * literal.
	 */
	private String mode =null;   
	private PointF start = new PointF();
	public Context ctx;
	public boolean FromLook=false;

	public MapViewBaidu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx =context;
	}

	public MapViewBaidu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx =context;
	}

	public MapViewBaidu(Context context) {
		super(context);
		this.ctx =context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Masking drops the pointer index, so multi-touch down and up events with other indices
		 // do not match these cases.
		 switch (event.getAction() & MotionEvent.ACTION_MASK) { 
         case MotionEvent.ACTION_DOWN: { 
                 // A new touch clears the drag state left by the previous gesture and records its
                 // starting point.
                 if(mode=="MOVE"){
                	 mode =null;
                 }
                 start.set(event.getX(), event.getY()); 
                 break; 
         } 
         case MotionEvent.ACTION_UP: { 
                 // a tap without dragging reports the touched map position
                 if(mode!="MOVE"){ 
                	int x=(int)event.getX();
         			int y=(int)event.getY();
         			
         			// When the projection yields no point, the Message is still sent with an empty
         			// Bundle, so the receiver must check for the keys. Latitude and longitude are
         			// integer degrees times one million.
         			GeoPoint pt =this.getProjection().fromPixels(x, y);
         			
         			Message m =new Message();
         			Bundle b = new Bundle();
         			m.what=0;
         			if(pt!=null){
         				b.putInt("lat", pt.getLatitudeE6());
         				b.putInt("lng",pt.getLongitudeE6());
         			}
         		
         			m.setData(b);
         			
         			// The Context must implement GetPosition, or this cast throws
         			// ClassCastException.
         			GetPosition l =(GetPosition)ctx;
         			l.getHandler().sendMessage(m);
                 } 
                 break; 
         } 
         case MotionEvent.ACTION_MOVE: { 
                 // A finger moving more than 20 pixels on either axis counts as a drag. Starting
                 // at (100,100) and reaching (115,125) gives dy 25, so mode becomes "MOVE".
                 if (Math.abs(start.x - event.getX()) > 20 
                                 || Math.abs(start.y - event.getY()) > 20) { 
                         mode = "MOVE"; 
                 } 
                 
                 break; 
         } 
		 
		 }
		 
		return super.onTouchEvent(event);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
		
}

/*
 * A ListView whose drawing of its children tolerates an IndexOutOfBoundsException, which is logged
 * so the draw pass ends instead of the exception propagating.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class ExceptionEatingListView extends ListView{
	private static final String TAG=ClassNames.getClassName(ExceptionEatingListView.class);

	public ExceptionEatingListView(Context context) {
		super(context);
	}
	
	public ExceptionEatingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExceptionEatingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas){
		// Drawing after the point of failure is skipped for this frame; other exception types
		// still propagate.
		try{
			super.dispatchDraw(canvas);
		}catch(IndexOutOfBoundsException e){
			Logger.error(TAG,"Error in dispatchDraw()");
		}
	}
}

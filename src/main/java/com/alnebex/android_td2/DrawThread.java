/*
 * Runs the render loop at about 18 frames per second: it sleeps out the rest of each frame budget,
 * locks the surface canvas, clears it to black, has GCanvas paint it while holding the holder's
 * lock, and posts it. The loop runs only while isViewOn is true, and this class never sets that
 * field.
 */
package com.alnebex.android_td2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class DrawThread extends Thread
{
	public static final int FPS = 18;
	long lastTime;
	/**
	 * The budget is 1000/18, which integer division makes 55 ms.
	 */
	public static final int sleepTime = 1000 / FPS;
	GCanvas father;
	public static int repaintTimes = 0;
	boolean isViewOn;
	SurfaceHolder surfaceHolder;
	public DrawThread(GCanvas father, SurfaceHolder surfaceHolder)
	{
		this.father = father;
		this.surfaceHolder = surfaceHolder;
		flag = true;
	}

	boolean flag;
	@Override
	public void run()
	{
		long afterRepaintTime;
		Canvas c = null;
		while(isViewOn)
		{
			try{
				long curTime = System.currentTimeMillis();
				afterRepaintTime = curTime - lastTime;
				lastTime = curTime;
				if(afterRepaintTime < sleepTime){
					slpTime = sleepTime;
					Thread.sleep(sleepTime - afterRepaintTime);
					// lastTime moves past the sleep so the next measured interval starts after it.
					lastTime += sleepTime - afterRepaintTime;
				}else{
					slpTime = afterRepaintTime;
				}
				c = surfaceHolder.lockCanvas();
				c.drawColor(Color.BLACK);
				GMIDlet.gameIndex++;
				synchronized(surfaceHolder)
				{
					father.paint(c);
					repaintTimes++;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			} finally{
				// The canvas is posted in finally, so it is released even when paint throws.
				if(c != null){
					surfaceHolder.unlockCanvasAndPost(c);
					c = null;
				}
			}
		}
	}
	static long slpTime = 0;
}

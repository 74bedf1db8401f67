package com.alnebex.android_td2;

/**
 * 粒子对象
 *
 */
public class Splash {

	/**
	 * 粒子图片id
	 */
	int imgIndex;
	/**
	 * 缩放
	 */
	float scale;
	/**
	 * 从哪个Y坐标高度移动到哪个Y坐标高度,移动到目标高度后紧接着执行alphaId
	 */
	int startY,endY;
	/**
	 * 颜色过渡
	 */
	int alphaId;
	/**
	 * 生成粒子的时间 ， 移除粒子的时间
	 */
	int startTime,endTime;
	/**
	 * 所属粒子组
	 */
	int group;

	/**
	 * A particle draws nothing before its startTime.
	 */
	public void paint(int x,int y,int time,int layer){
		if(time < startTime) return;
	}
}

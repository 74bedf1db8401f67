package com.alnebex.android_td2;

import java.util.ArrayList;

public class SplashGroup {
	/**
	 * 粒子的坐标
	 */
	int x, y;
	/**
	 * 粒子执行时间 , 粒子最大停留时间
	 */
	int time, timeMax;
	/**
	 * 粒子中心点到最外部的半径距离
	 */
	int r;
	/**
	 * 粒子从起始角度到终止角度旋转
	 */
	int startDegrees,endDegrees;
	/**
	 * 粒子生成的位置是否随机
	 */
	boolean isRandom;
	
	/**
	 * 粒子集合
	 */
	ArrayList<Splash> splashs = new ArrayList<Splash>();
	
	/**
	 * 设置粒子
	 * @param num
	 * @param group
	 * @param imgIndex
	 * @param sd
	 * @param ed
	 * @param sy
	 * @param ey
	 */
	public static void setSplashs(int num , int group,int imgIndex ,int sd,int ed , int sy  ,int ey){
		
	}
	
	private void paint(){
		
	}
	
	/**粒子容器**/
	public static ArrayList<SplashGroup> splashGroups = new ArrayList<SplashGroup>();
	/**
	 * Indexes by size on every pass, so groups appended during the loop are painted in the same
	 * pass.
	 */
	public static void drawSplashGroups(){
		for (int i = 0; i < splashGroups.size(); i++) {
			splashGroups.get(i).paint();
		}
	}
}

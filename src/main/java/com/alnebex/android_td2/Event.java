/*
 * Interprets one game event's script of numeric instructions. init turns a short[][] of
 * instruction rows into a tree of Vectors, endInit reads the trigger settings from prop, and run
 * is then called repeatedly to advance the tree. Each group Vector keeps its block type, state and
 * current index as strings in slots 0–2, followed by leaf orders (rows prefixed with a state and a
 * path index) or nested groups. runOrder walks the tree and hands leaf orders to parseOrder, which
 * changes static state in Rank, Engine, Script, UI and other classes. An order finishes through
 * setEnd, which follows its registered path string back down the tree to mark it ended and advance
 * its group.
 */
package com.alnebex.android_td2;

import java.util.Vector;

public class Event{
	/**
	 * Trigger kinds set by setCondition; checkEventCondition only tests OCCUR_EXPRESSION, so an
	 * OCCUR_ERROR event never activates by itself.
	 */
	public static final int OCCUR_EXPRESSION = 0;
	public static final int OCCUR_ERROR = -1;
	
	/**
	 * dataType values: DT_0 makes the table getters read Script.exp, bInt and array, DT_1 reads
	 * gExp, gBInt and gArray, and any other value yields null tables.
	 */
	static final byte DT_0 = 0;
	static final byte DT_1 = 1;
	
	//基本指令执行方式BLOCK
	static final int BLOCK_SYNC = 0;
	/**
	 * Group types stored in slot 0: a BLOCK_SYNC group runs every body child on each pass, a
	 * BLOCK_STEP group runs only the child its slot-2 index points at.
	 */
	static final int BLOCK_STEP = 1;
	
	/**
	 * States kept in slot 0 of every leaf order and, as strings, in slot 1 of every group;
	 * initVector puts them back to ORDER_READY and "0".
	 */
	static final byte ORDER_READY = 0;
	static final byte ORDER_GO = 1;
	static final byte ORDER_END = 2;
	//基本指令
	static final short 
	//分支语句:::基本指令执行方式BLOCK
	L_LEFT=251,//左块开始
	L_RIGHT=250,//左块结束
	L_ELSE=247,//else 若上面的语句不True,将运行这个分支的内容
	
	L_SYNC=249,//sync-endsync同步块里面的语句同时执行
	L_ENDIF=254,//if结束   
	L_ENDSYNC=248,//sync-endsync同步块结束。
	
	L_LOOP=253,//loop-endloop循环块里的语句执行是有条件的，若loop后面的条件为true就执行若不为true就不执行
	L_ENDLOOP=252,//loop结束
	
	L_IF=255,//if-else-endif分支
	
	//没有返回值函数
	e_camera=1,//摄像机移动
	e_addEff=2,//把特效加入
	e_removeEff=3,//把名为xx的特效删除
	e_addSEff=4,//加入特效
	e_showLayer=5,//只设置可见图层
	e_mask=6,//全屏遮罩
	e_flash=7,//全屏闪屏
	e_shake=8,//地震效果
	e_weather=9,//设置天气
	e_setBGM=10,//设置BGM
	
	//没有返回值函数--教学函数
	t_setButtonVisible=96,//设置按钮显示
	t_showDialogue=97,//显示对话
	t_showDialogueHead=98,//显示头像
	t_gesture=99,//显示手势
	t_checkCreate=100,//检测创建塔
	t_setCreatePiont=101,//给定解锁创建点坐标
	t_showLabel=102,//显示框
	t_checkReleated=103,//检测按钮释放
	t_addRes=104,//资源增添
	t_setButtonHold=105,//设置按钮Hold
	t_setSelectPos=106,//给定选择的战场坐标
	t_checkSelected=107,//检测点选地图
	t_checkRes=108,//检测资源是否足够
	t_setSoldier=109,//士兵点亮
	t_teach=110,//教学
	
	//返回值函数
	g_newPath=64,//生成路径数组
	g_setPath=65,//设置怪物路线
	g_initEnemys=66,//初始化路线的怪物列表
	g_createEnemys=67,//创建怪物
	g_setPosXY=68,//设置视图到一个A点
	g_showMovePath=69,//显示移动路径
	g_showEnemyInfo=70,//显示怪物提示
	g_run=71,//开始运行
	g_rankEnd=72,//关卡结束标记
	g_showRankName=73,//显示关卡名称
	
	g_showTower=74,//显示地图上的某个塔
	g_addSkillNum=75,//增加技能可用的数目
	g_createTower=76,//创建塔
	g_showLastWave=77,//显示最后一波
	
	//对话指令
	s_complete=32,//完成任务
	s_text=33,//文字．
	s_ctrl=34,//用户操作控制
	s_set=35,//设置参数(scriptVarIndex,param)
	s_wait=36,//等待
	s_choose=37,//选择
	s_over=38,//游戏结束
	s_random=39,//随机值(index,min,max)
	s_aside=40,//旁白
	s_payPoint=41,//付费点
	s_reset=42,//重置
	s_textArea=43,//文字框
	
	add=9,reduce=10,up=0,right=1,down=2,left=3,//基本指令
	
	p_0=3,p_1=4,p_2=5,p_3=6,p_4=7,p_5=8,p_6=9,p_7=10,p_8=11;
	
	static int dir;
	 public String typeName;//事件类型
	 /**
	  * Index into Variable.scriptVar used as the completion flag; a negative value means the event
	  * has none.
	  */
	 public int sVar;
	static boolean isChangeMap = false;	    //是否进行地图切换
	static int mapID,posX,posY;		    //切换目标

	/**
	 * Returns the command value unchanged, so the L_ markers and the e_, t_, g_ and s_ commands
	 * are compared against the raw short.
	 */
	int getOrder(short order){
		return order;
	}

	//获取命令的低8位
	int getOrderLen(short order){
		// Example: 0x01FB gives 0xFB, which is 251.
		return order&0xff;
	} 
	 
	private String expression;
	private int occurType;
	/**
	 * Settings row read by endInit: slot 1 is the completion variable operand, slot 2 the trigger
	 * text, slot 3 the key flag.
	 */
	short[] prop; 
	public boolean isKeyAlive;   //按键是否持续
	/**
	 * The three table getters share the same dataType switch, so every operand of one event
	 * resolves against one set of tables.
	 */
	String[] getExp(){
		String[] exp = null;
		switch(dataType){
		case DT_0:
			exp=Script.exp;
			break;
		case DT_1:
			exp=Script.gExp;
			break;
		}
		return exp;
	} 
	
	int[] getBInt(){
		int[] bInt = null;
		switch(dataType){
		case DT_0:
			bInt=Script.bInt;
			break;
		case DT_1:
			bInt=Script.gBInt;
			break;
		}
		return bInt;
	} 

	short[][] getArray(){
		short[][] array = null;
		switch(dataType){
		case DT_0:
			array=Script.array;
			break;
		case DT_1:
			array=Script.gArray;
			break;
		}
		return array;
	} 

	/**
	 * param is an operand taken from an order (slot 3 onward) and is resolved by Variable against
	 * this event's tables.
	 */
	int getInt(short param){
		return Variable.getInt(param,getExp(),getBInt());
	}

	boolean getBool(short param){
		return Variable.getBool(param,getExp());
	} 

	String getString(short param){
		return Variable.getString(param, getExp());
	} 

	short[] getArray(short param){
		return Variable.getArray(param,getArray());
	} 

	//初始化事件指令集
	public void init(short[][] contents) {
		// The root is built as BLOCK_STEP (1) with an empty path prefix, so root paths look like
		// "|3" or "|4|5" and its top-level orders run one after another.
		vRoot = parseOrderGroup(contents,0,contents.length,"",1);
	} 

	public void endInit() {
		// Must run after prop has been assigned; prop is cleared at the end, so a second call
		// without a new prop throws a NullPointerException.
		sVar = getInt(prop[1]);
		setCondition(getString(prop[2]));
		isKeyAlive = getBool(prop[3]);
		prop = null;
	}

	//运行事件指令
	public void run()throws IllegalArgumentException,SecurityException,IllegalAccessException,NoSuchFieldException {
		// A nonzero value in the completion variable, written by s_complete, keeps the event from
		// running at all.
		if(sVar < 0 || Variable.scriptVar[sVar]==0){
			//如果事件未激活
			if(!eventIsAlive)checkEventCondition();	//检测事件条件是否满足
			//只有当事件被激活时才执行实际指令
			if(eventIsAlive){
				// Once triggered the event stays alive across calls, so each call advances the
				// tree by whatever can run now without rechecking the condition.
				runOrder(vRoot);					//运行指令
				//事件结束处理
				if(isOver || Variable.getIntValue(vRoot.elementAt(1).toString()) == ORDER_END){
					//如果完成的全局变量里反馈的完成，则不进行重置
					if(sVar < 0 || Variable.scriptVar[sVar]==0){
						// Example: s_complete with id 3 stores 3, this test fails and the tree
						// stays ended, so the event never reruns; with id 0 the tree is reset to
						// READY and can trigger again.
						initVector(vRoot); 
					}
					// Clearing both flags makes the next call evaluate the trigger condition again
					// before running anything.
					eventIsAlive = false;
					isOver = false;
				}
			}
		}
	}

	byte dataType;						//事件所在数据组
	/**
	 * Each group holds slot 0 block type, slot 1 state ("0" or "2"), slot 2 current index
	 * (starting at "3") and its children from slot 3; all header values are strings read back with
	 * Variable.getIntValue.
	 */
	private Vector vRoot = new Vector();//事件指令集
	boolean eventIsAlive;				//事件激活状态
	boolean isOver = false;				//事件是否运行完毕
	boolean inEventArea = true;			//是否在事件区域内
	/**
	 * Path strings registered by setPath; an order's slot 1 is its index here, and setEnd turns
	 * that index back into the route through vRoot.
	 */
	Vector path = new Vector();         //指令路径索引

	//设置事件触发条件
	private void setCondition(String str) {
		// Without a space indexOf gives -1, so the whole string is split; the first piece must be
		// "expression" and the second becomes the condition.
		String[] param = Variable.splitString(str.substring(str.indexOf(' ')+1,str.length()),",");
		//状态解析
		if(param[0].equals("expression")){
			occurType = OCCUR_EXPRESSION;
			expression = param[1];
		}else{
			occurType = OCCUR_ERROR;
		}
	} 

	//检测触发条件是否达成到触发要求
	private void checkEventCondition() {
		switch(occurType){
		case OCCUR_EXPRESSION:
			if(Variable.conditionIsTrue(expression))eventIsAlive = true;
			break;
		}
	} 

	//添加指令路径并返回其索引
	short setPath(String orderPath) {
		// Within this class paths are only appended, so a returned index keeps pointing at the
		// same path.
		path.addElement(orderPath);
		return (short)(path.size()-1);
	}

	private void addElement(Vector vRoot,short state,String nextLayerPath,short[] orderContent){
		// Result layout is [state, path index, original row...], so the original command lands in
		// slot 2, read by getCommand, and its operands start at slot 3.
		short[] newOrderContent = new short[orderContent.length+2];
		newOrderContent[0] = state;
		newOrderContent[1] = setPath(nextLayerPath);//获取路径索引值
		System.arraycopy(orderContent,0,newOrderContent,2,orderContent.length);
		vRoot.addElement(newOrderContent);
	} 

	//分析指令组
	private Vector parseOrderGroup(short[][] orderGroup,int startLine,int endLine,String path,int blockType) {
		Vector vGroup = new Vector();
		vGroup.addElement(blockType+"");//指令执行方式(BLOCK_SYNC)(BLOCK_STEP)
		vGroup.addElement("0");//指令组状态：0=未完成/2=完成
		vGroup.addElement("3");//当前指令索引值：默认=3
		 
		// Each added element takes the next curLine number, so the number in a path segment equals
		// that element's index in vGroup.
		int curLine = 3;
		// A nested group starts with its opening marker row at index 3; because endLine includes
		// the matching end marker, the closing row ends up last, which runOrder and getOrderEnd
		// rely on.
		if(startLine>0){//先加入上级起始行
			addElement(vGroup,ORDER_READY,path+"|" + (curLine ++),orderGroup[startLine-1]);
		}				                     		 
		 
		for(int i = startLine;i<endLine;i++){
			String nextLayerPath = path+"|" + (curLine ++);//指令路径
		    // Example: top-level rows [L_IF, a, L_ELSE, b, L_ENDIF] become one nested STEP group
		    // with elements 3–7 for those five rows and paths "|3|3" to "|3|7".
		    switch(getOrder(orderGroup[i][0])){ 
			case(L_SYNC):{
				int endIndex = getEndIndex(orderGroup,i,L_SYNC,L_ENDSYNC);
				vGroup.addElement(parseOrderGroup(orderGroup,i+1,endIndex+1,nextLayerPath,BLOCK_SYNC));
				i = endIndex;
				break; 
			}
			case(L_LEFT):{
				int endIndex = getEndIndex(orderGroup,i,L_LEFT,L_RIGHT);
				vGroup.addElement(parseOrderGroup(orderGroup,i+1,endIndex+1,nextLayerPath,BLOCK_STEP)); 
				i = endIndex; 
				break;
			}
			case(L_LOOP):{
				int endIndex = getEndIndex(orderGroup,i,L_LOOP,L_ENDLOOP);
				vGroup.addElement(parseOrderGroup(orderGroup,i+1,endIndex+1,nextLayerPath,BLOCK_STEP)); 
				i = endIndex; 
				break;
			}
			case(L_IF):{
				int endIndex  = getEndIndex(orderGroup,i,L_IF,L_ENDIF);
				vGroup.addElement(parseOrderGroup(orderGroup, i+1, endIndex+1, nextLayerPath, BLOCK_STEP));
				i = endIndex; 
				break;
			}
			default:{
				addElement(vGroup,ORDER_READY,nextLayerPath,orderGroup[i]);
				break;
			}
		   }
		}
		return vGroup;
	}  

	private int getElseIndex(Vector vOrderGroup) {
		// Only leaf orders directly in this group are checked, so an L_ELSE belonging to a nested
		// if, which sits inside its own sub-Vector, is never picked.
		for(int i = 3;i<vOrderGroup.size();i++){
			Object element=vOrderGroup.elementAt(i);
			if(element instanceof Vector)continue;
			short[] order = (short[])element;
			if(getCommand(order) == L_ELSE){
				return i;
			}
		}
		return -1;
	}

	//分析动作指令结束位置
	private int getEndIndex(short[][] orderGroup,int curLine, short lIf,short lEndIf) {
		// curLine must point at the opening marker, so the count starts at 1; example: [IF, IF,
		// ENDIF, ENDIF] from 0 counts 1, 2, 1, 0 and returns 3. Returns -1 when no row brings the
		// count back to 0.
		int ifLayer = 0;
		for(int i = curLine;i<orderGroup.length;i++){
			short[] order = orderGroup[i];
			if(getOrder(order[0])==lIf){
				ifLayer ++;
			}else if(getOrder(order[0])==lEndIf){
				ifLayer --;
				if(ifLayer == 0)return i;
			}
		}
		return -1;
	}

	//设置命令行分支已经执行完(ORDER_READY)(ORDER_GO)(ORDER_END)最新执行的路径命令
	public void setEnd(int pathIndex) {
		// The index is an order's slot 1; getOrderEnd's result is dropped because group states are
		// written into the tree itself.
		String orderPath = (String)path.elementAt(pathIndex);					//当前检测的命令路径
		getOrderEnd(vRoot,orderPath);
	}

	private short getOrderEnd(Vector vGroup,String orderPath) {
		if(vGroup.size() <= 0)return ORDER_END;//ERROR
		// Path "|4|5" gives curLine 4 for this group and passes "|5" to the child; for the last
		// segment end becomes the string length.
		int end = orderPath.indexOf('|',1);
		if(end == -1)end = orderPath.length();
		int type = Variable.getIntValue((String)vGroup.elementAt(0));			//当前指令组的类型(SYNC/STEP)
		int curLine = Variable.getIntValue(orderPath.substring(1,end));			//下级命令地址的相对索引
		short state = ORDER_READY; 
		switch(type){
		case BLOCK_SYNC:
			state = ORDER_END;
			// Slots 3 and size-1 hold the opening and closing marker rows, so only the body is
			// checked; the group ends only when every body child has ended.
			for(int i = 4;i<vGroup.size()-1;i++){
				Object element=vGroup.elementAt(i);
				if(element instanceof Vector){
					Vector subGroup = (Vector)element;
					if(i == curLine){
						String subName = orderPath.substring(end , orderPath.length());
						if(getOrderEnd(subGroup,subName) != ORDER_END){
							state = ORDER_READY;
						}
					}else{
						if(Variable.getIntValue(subGroup.elementAt(1).toString()) != ORDER_END)state = ORDER_READY;
					}
				}else{
					short[] order = (short[])element;
					if(i == curLine){
						order[0] = ORDER_END;
					}
					if(order[0] != ORDER_END)state = ORDER_READY;
				}
			}
			vGroup.setElementAt(state+"",1);//更新当前步骤状态
			break;
		case BLOCK_STEP:
			// The pointer is incremented rather than set from curLine, so it assumes the ended
			// element is the one the pointer was on: pointer 5 becomes 6, and if element 5 was the
			// last the group is ORDER_END.
			int curLineStep = Variable.getIntValue((String)vGroup.elementAt(2));//当前最新步骤索引值
			Object element=vGroup.elementAt(curLine);
			if(element instanceof Vector){
				Vector subGroup = (Vector)element;
				String subName = orderPath.substring(end , orderPath.length());
				if(getOrderEnd(subGroup,subName) == ORDER_END){
					vGroup.setElementAt(++curLineStep+"",2);	
					if(curLine == vGroup.size() - 1){
						state = ORDER_END;
						vGroup.setElementAt(state+"",1);//设置当前步骤状态
					}else{
						state = ORDER_READY;
					}
				}else{
					state = ORDER_READY;
				}
			}else{
				vGroup.setElementAt(++curLineStep+"",2);
				((short[])vGroup.elementAt(curLine))[0] = ORDER_END;
				if(curLine == vGroup.size() - 1){
					state = ORDER_END;
					vGroup.setElementAt(state+"",1);//设置当前步骤状态
				}else{
					state = ORDER_READY;
				}
			}
			break;
		default:
			state = ORDER_END;
			break; }
		 
		return state;
	} 

	//运行事件
	private void runOrder(Vector vGroup)throws IllegalArgumentException,SecurityException,IllegalAccessException,NoSuchFieldException {
		if(vGroup.size() <= 0)return;
		// Ended groups are skipped, which keeps a finished sync body or branch from running again
		// until initVector resets it.
		if(Variable.getIntValue((String)vGroup.elementAt(1)) == ORDER_END)return;
		int type = Variable.getIntValue((String)vGroup.elementAt(0));						//当前指令组的类型(SYNC/STEP)
		switch(type){
		case BLOCK_SYNC:
			// Every body child runs on each pass; parseOrder ignores orders already GO or END, so
			// each runs once while orders waiting on Rank keep the sync open.
			for(int i = 4;i<vGroup.size()-1;i++){
				Object element=vGroup.elementAt(i);
				if(element instanceof Vector){
					Vector subGroup = (Vector)element;
					runOrder(subGroup);
				}else{
					parseOrder((short[])element);
				}
			}
			break;
		case BLOCK_STEP:
			int curLine = Variable.getIntValue(vGroup.elementAt(2).toString());//当前执行到的命令索引
			// Only the element at the pointer runs; control markers move the pointer and recurse
			// at once, so a marker never costs an extra call.
			Object element=vGroup.elementAt(curLine);
			if(element instanceof Vector){
				Vector subGroup = (Vector)element;
				runOrder(subGroup);
			}else{
				short[] order = (short[])element;
				int command = getCommand(order);
				switch(command){
				case L_SYNC:
				case L_LEFT:
					vGroup.setElementAt((curLine+1)+"",2);//更新当前执行到的命令索引
					runOrder(vGroup);
					break;
				case L_IF:
					// The condition is the marker's first operand. If it is false and there is no
					// L_ELSE, the pointer jumps to the closing L_ENDIF and ending that row ends
					// the group; with an L_ELSE, execution resumes right after it.
					boolean isTrue = getBool(order[3]);
					if(isTrue){
						vGroup.setElementAt((curLine+1)+"",2);//更新当前执行到的命令索引
						runOrder(vGroup);
					}else{
						int elseIndex = getElseIndex(vGroup);
						if(elseIndex == -1){//没有else则置为结束
							curLine = vGroup.size()-1;
							vGroup.setElementAt(curLine+"",2);//更新当前执行到的命令索引
							setEnd(((short[])vGroup.elementAt(curLine))[1]);
						}else{
							vGroup.setElementAt((elseIndex+1)+"",2);//更新当前执行到的命令索引
							runOrder(vGroup);
						}
					}
					break;
				// Reaching L_ELSE means the true branch has finished, so the else branch is
				// skipped by ending the group at its closing row.
				case L_ELSE:
					curLine = vGroup.size()-1;
					vGroup.setElementAt(curLine+"",2);//更新当前执行到的命令索引
					setEnd(((short[])vGroup.elementAt(curLine))[1]);
					break;
				case L_LOOP:
					// initVector resets the loop group and every nested group to READY so the body
					// can run again; the pointer then moves past the L_LOOP row.
					boolean looped = getBool(order[3]);
					if(looped){//条件成立则重置并继续执行
						initVector(vGroup);
						vGroup.setElementAt((curLine+1)+"",2);//更新当前执行到的命令索引
						runOrder(vGroup);
					}else{//条件不成立当前索引为末索引
						curLine = vGroup.size()-1;
						vGroup.setElementAt(curLine+"",2);//更新当前执行到的命令索引
						setEnd(((short[])vGroup.elementAt(curLine))[1]);
					}
					break;
				case L_ENDLOOP:{//loop结束，回到循环开始
					// Sending the pointer back to 3 re-evaluates the L_LOOP condition at once, and
					// a false condition ends the group.
					curLine = 3;
					vGroup.setElementAt(curLine+"",2);//更新当前执行到的命令索引
					runOrder(vGroup);
					break; }
				case L_RIGHT://左块结束
				case L_ENDIF://if结束
				case L_ENDSYNC:{//sync结束
					// Closing rows of L_LEFT, if and sync blocks end the group through setEnd once
					// the pointer reaches them.
					vGroup.setElementAt((curLine+1)+"",2);//更新当前执行到的命令索引
					setEnd(((short[])element)[1]);
					break; }
				default:{
					// When parseOrder finishes an ordinary command, setEnd advances the pointer,
					// and the next element runs on a later call.
					parseOrder((short[])element);
					} 
				}  
			}
			break;
		}
	} 

	private void initVector(Vector vGroup) {
		// Keeps slot 0, sets the state to "0" and the pointer to "3", and resets every leaf and
		// nested group below to READY.
		for(int i = 0;i<vGroup.size();i++){
			Object element=vGroup.elementAt(i);
			switch(i){
			case 0://类型
				break;
			case 1:
				vGroup.setElementAt("0",1);
				break;
			case 2:
				vGroup.setElementAt("3",2);
				break;
			default:
				if(element instanceof Vector){
					initVector((Vector)element);
				}else{
					((short[])element)[0]=ORDER_READY;
				}
				break;
			}
		}
	}

	private void parseOrder(short[] orderContent)throws IllegalArgumentException,SecurityException,IllegalAccessException,NoSuchFieldException {//动作解析 0就绪1执行中2完成
		// Only READY orders start; ORDER_GO marks one as in progress so repeated passes, such as
		// in a sync block, don't run it twice.
		if(orderContent[0] != ORDER_READY)return; 
		orderContent[0] = ORDER_GO;
		int command = getCommand(orderContent);
		switch(command){ 
		case e_camera:{//移动视野到 
			short[] pos = getArray(orderContent[3]);
			Rank.posX = pos[0];
			Rank.posY = pos[1]; 
			Rank.isMoveScreen = true;
			// Orders that call Rank.sender return before setEnd, so they stay ORDER_GO and hold
			// their group until setEnd is called with the path index passed along.
			Rank.sender(this, orderContent[1]);
			return;
			}
		case e_addEff:{//加入
			int id = getInt(orderContent[3]);
			int posX = getInt(orderContent[4]);
			int posY = getInt(orderContent[5]);
			boolean isTurn = false;
			// Any nonzero operand means turned, passed to Effect.addEffect as 1 or 0.
			int turnType = getInt(orderContent[6]);
			if(turnType==0){
				isTurn=false;
			}else{
				isTurn=true;
			}
			int circle = getInt(orderContent[7]);
			int centreSpeed = getInt(orderContent[8]);
			int layerIndex = getInt(orderContent[9]);
			int sVar = getInt(orderContent[10]);
			
			// Example: posY 40 gives L_ROLE+56 by default and L_ROLE+40 for layerIndex 0, while 1
			// and 2 use the fixed effect and background levels.
			int level=posY+Data.L_ROLE+16;
			switch(layerIndex){
			case 0:
				level=posY+Data.L_ROLE; 
				break;
			case 1:
				level=Data.L_EFECT;
				break;
			case 2:
				level=Data.L_BG;
				break;
			}
			Effect.addEffect(posX, posY,id,isTurn?1:0,level,circle,sVar,0,centreSpeed);
			} break;
		case e_removeEff:{//把这个索引的删除
			int sVarIndex = getInt(orderContent[3]);
			Effect.removeEff(sVarIndex);
			} break;
		case e_addSEff:{//加入
			int id = getInt(orderContent[3]);			 
			// Operand 4 is skipped here, and layerIndex 0 has no case, so it keeps the +16
			// default.
			int posX = getInt(orderContent[5]);
			int posY = getInt(orderContent[6]);
			 
			boolean isTurn;
			int turnType = getInt(orderContent[7]);
			if(turnType==0){
				isTurn=false;
			}else{
				isTurn=true;
			}
			int circle = getInt(orderContent[8]);
			int centreSpeed = getInt(orderContent[9]);
			int layerIndex = getInt(orderContent[10]);
			int sVar = getInt(orderContent[11]);

			int level=posY+Data.L_ROLE+16;
			switch(layerIndex){
			case 1:
				level=Data.L_EFECT;
				break;
			case 2:
				level=Data.L_BG;
				break;
			}
			Effect.addEffect(posX, posY,id,isTurn?1:0,level,circle,sVar,0,centreSpeed);
			} break;
		case e_showLayer:{
			short[] layerIndex=getArray(orderContent[3]);
			// All layers are hidden first and then only listed indices inside Engine.layer are
			// shown; [0,2] with four layers gives true, false, true, false, and a null array
			// leaves every layer hidden.
			for(int i=0;i<Engine.layer.length;i++){
				Engine.layer[i]=false;
			}
			if(layerIndex!=null){
				for(int i=0;i<layerIndex.length;i++){
					for(int j=0;j<Engine.layer.length;j++){
						if(layerIndex[i]==j){
							Engine.layer[j]=true;
							break;
						}
					}
				}
			}
			} break;
		case e_mask:{
			Rank.isDrawMask = getBool(orderContent[3]);
			int color = getInt(orderContent[4]);
			// 0, 1 and any other value select three fixed colours sharing the top byte 0x88; a
			// layer index outside 0–2 keeps the previous mask level.
			switch(color){
			case 0:
				Rank.maskColor=0x88000000;
				break;
			case 1:
				Rank.maskColor=0x88FF0000;
				break;
			default:
				Rank.maskColor=0x88FFFFFF;
				break;
			}
			int layerIndex=getInt(orderContent[5]);
			switch(layerIndex){
			case 0:
				Rank.maskLevel=Data.L_BG;
				break;
			case 1:
				Rank.maskLevel=Data.L_FG;
				break;				 
			case 2:
				Rank.maskLevel=Data.L_INTERFACE;
				break;
			}
			 
			} break;
		case e_flash:{
			int flashCount = getInt(orderContent[3]);
			int color = getInt(orderContent[4]);
			Engine.setScreenFlash(flashCount,color);
			} break;
		case e_shake:{ 
			Engine.shakeTime = getInt(orderContent[3]) ;  
			} break;
		case e_weather:{ 
			Map.weatherId = getInt(orderContent[3]);  
			} break;
/***************************教学事件设置**********************************/
		case t_setButtonVisible:{//设置按钮可见
			boolean isActive = getBool(orderContent[3]); 
			short[] id = getArray(orderContent[4]); 
			// Each button whose id appears anywhere in the array is changed; buttons not listed
			// keep their flag.
			for(int u = 0;u<UI.getButtonSize();u++){
				for(int i = 0;i<id.length;i++){
					if(UI.getButton(u).id == id[i]){
						UI.getButton(u).visible = isActive; 
					}
				}  
			} 
			} break;
		case t_showDialogue:{//显示对话框
			Rank.dialogueIndex = (byte)getInt(orderContent[3]);
			short[] array =getArray(orderContent[4]);
			// The array needs at least six entries: two for the dialogue position and four passed
			// to Engine.sysBn[0].init.
			Rank.dialoguePos[0] = array[0];
			Rank.dialoguePos[1] = array[1];
			Engine.sysBn[0].init(0,array[2],array[3], array[4],array[5],0);
			} break;
		case t_showDialogueHead:{//显示头像
			Rank.showHead = getBool(orderContent[3]);
			} break;
		case t_gesture:{//显示手势指示
			Rank.gestureType = (byte)getInt(orderContent[3]);
			 
			short[] array = getArray(orderContent[4]);
			// Copies as many entries as Rank.gesturePos holds, so the operand array must be at
			// least that long.
			for(int i = 0;i<Rank.gesturePos.length;i++){
				Rank.gesturePos[i] = array[i]; 
			} 
			Rank.isGesture = true;
			Rank.gestureIndex = 0;
			} break;
		case t_checkCreate:{//对点击创建塔进行检测
			String towerName = getString(orderContent[3]);
			short[] createPos = getArray(orderContent[4]);//创建点 选择矩阵  
			Rank.towerName = towerName;
			Rank.createPos = createPos; 
			Rank.isCheckCreated = true;
			Rank.sender(this, orderContent[1]);
			return;
			}
		case t_setCreatePiont:{//设置创建点
			short[] posArray = getArray(orderContent[3]);
			int createLen = (posArray.length / 2);
			} break;
		case t_showLabel:{
			boolean isDraw = getBool(orderContent[3]);
			Rank.isDrawLabel = isDraw;
			Rank.labelIndex = (byte)getInt(orderContent[4]);
			} break;
		case t_checkReleated:{
			Rank.releasedButtonId = (short)getInt(orderContent[3]);
			Rank.checkReleased = true;
			Rank.sender(this, orderContent[1]);
			return;
			}
		case t_setSelectPos:{
			short[] pos = getArray(orderContent[3]);
			Rank.appoint = new short[2];
			Rank.appoint= pos;
			// A position of (0,0) clears the selection rather than pointing at the map origin.
			if(Rank.appoint[0] == 0&&Rank.appoint[1] == 0)Rank.appoint = null;
			} break;
		case t_checkSelected:{
			Rank.checkSelected = true;
			Rank.sender(this, orderContent[1]);
			return;
			}
		case t_checkRes:{
			Rank.isCheckRes = true;
			Rank.res[0] = (short)getInt(orderContent[3]);
			Rank.res[1] = (short)getInt(orderContent[4]);
			Rank.res[2] = (short)getInt(orderContent[5]);
			Rank.sender(this, orderContent[1]);
			return;
			}
		case t_addRes:{
			short[] resArray = getArray(orderContent[3]);
			// Money is replaced by entry 0, not added to; entry 2 is added to home HP and capped,
			// so 8 + 5 with a max of 10 gives 10; entry 1 is not read.
			Rank.money = resArray[0];
			Rank.curHomeHp += resArray[2]; 
			Rank.curHomeHp=Math.min(Rank.curHomeHp, Rank.homeHpMax);
			} break;
		case t_setButtonHold:{//设置按钮Hold
			boolean isHold = getBool(orderContent[3]); 
			short[] id = getArray(orderContent[4]); 
			for(int u = 0;u<UI.getButtonSize();u++){
				for(int i = 0;i<id.length;i++){
					if(UI.getButton(u).id == id[i]){
						UI.getButton(u).isHold = isHold; 
					}
				}  
			}
			} break;
		case t_setSoldier:{
			int armyID = getInt(orderContent[3]);
			int armyLV = getInt(orderContent[4]);
			// armyID indexes Engine.soldierActivateStatus directly, and the level is narrowed to a
			// byte.
			Engine.soldierActivateStatus[armyID] = (byte)armyLV;
			} break;
		case t_teach:{
			int teachIndex = getInt(orderContent[3]);
			int firstSound = getInt(orderContent[4]);
			Rank.initTeach(teachIndex,firstSound);
			Rank.sender(this, orderContent[1]);
			return;//为了跳过setEnd
			}

/*********************************************************************/
		case s_ctrl:{
			Script.isUserCtrl = getBool(orderContent[3]); 		
			System.out.println("Evnet[parseOrder] >> s_ctrl = " + Script.isUserCtrl);
			} break;
		case s_aside:
			{
				String[] aside = Variable.splitString(getString(orderContent[3]), "/");//旁白
				GCanvas.setInfo(aside);
				break;
			}
		case s_reset:
			{
				int id = getInt(orderContent[3]);
				// The operand indexes Script.gEvents; clearing that event's completion variable
				// and resetting its tree lets it pass run's checks and trigger again.
				if(Script.gEvents[id].sVar >= 0){
					Variable.scriptVar[Script.gEvents[id].sVar] = 0;
				}
				Script.gEvents[id].initVector(Script.gEvents[id].vRoot);
				break;
			}
		case s_text:{//文字显示
			int iconIndex =getInt(orderContent[3]);//头像选择
			int position = getInt(orderContent[4]);//头像位置与滑动位置 
			
			// Icon 0 forces position 1 whatever the operand says.
			if(iconIndex==0){
				position=1;//朝右
			}
			int speaker=getInt(orderContent[5]);
			String caption=getString(orderContent[6]);//标题
			String talk=getString(orderContent[7]);//说话内容
			boolean isOption = false;
			boolean isPositive = false;
			
			GCanvas.initTalk((byte)iconIndex,(byte)position,speaker,caption,talk,isOption,isPositive);
			} break;
		case s_textArea:{//文字框
			
			String word = getString(orderContent[3]);
			getInt(orderContent[4]);
			break;
			}
		case s_wait:{
			// Only stores the static waitTime; the order itself ends right away through setEnd.
			waitTime = getInt(orderContent[3]);
			} break;
		case s_choose:{//选择判断
			boolean isMale = getBool(orderContent[3]);
			String title = getString(orderContent[4]);//标题
			String[] option = Variable.splitString(getString(orderContent[5]),",");//选项
			GCanvas.initChoose(title,option,isMale);
			} break;
		case s_set:{
			String sVarIndex = getString(orderContent[3]);
			String param = getString(orderContent[4]);
			Variable.set(sVarIndex,param);
			break;
			}
		case g_newPath:{
			int len = getInt(orderContent[3]); 
			Rank.path = new short[len][][];
			} break;
		case g_setPath:{
			int index = getInt(orderContent[3]); 
			short[] array = getArray(orderContent[4]);
			
			Rank.setPath(index,array);
			Rank.initMoveData(new short[1]);
			Rank.initStartSprite();
			Rank.resetRankButton();
			} break;
		case g_initEnemys:{
			int enemyID = getInt(orderContent[3]); 
			int enemyCount = getInt(orderContent[4]);
			int routeIndex = getInt(orderContent[5]);
			Rank.addEnemy(enemyID,enemyCount,routeIndex);
			} break;
		case g_createEnemys:{ 
			// sender is called before the enemies are created and the run is started, so this
			// order waits for the game like the other early returns.
			Rank.sender(this, orderContent[1]); 
			Rank.createEnemy();
			Rank.startBeginRun();
			
			Rank.playRankMusic();
			return;
			}
		case g_setPosXY:{//移动视野到 
			short[] pos = getArray(orderContent[3]);
			Rank.posX = pos[0];
			Rank.posY = pos[1]; 
			} break;
		case g_showMovePath:{//移动视野进行  
			Rank.showStart();
			} break;
		case g_showEnemyInfo:{//显示怪物信息
			int enemyID = getInt(orderContent[3]); 
			Rank.playDanggerMusic = true;//播放危险BGM音乐
			// 0 and 1 show a boss or enemy reminder and then start the danger music; 2 waits for
			// the game and returns before the music; other values only start the music.
			switch(enemyID){
			case 0:
				Rank.initBossRemind();
				break;
			case 1:
				Rank.initEnemyRemind();
				break;
			case 2:
				Rank.sender(this, orderContent[1]);
				Rank.initLastWave();
				return;
			} //setWORD DANGGER BGM
			Sound.playmusic(R.raw.bgm_danger,true);
			} break;
		case g_run:{
			Rank.sender(this, orderContent[1]);
			Rank.showEnemy = true;
			Rank.running = true;//是否开始运行动画Start
			Rank.initChangeRank();
			return;
		}
		case g_rankEnd:{
			Rank.rankEnd = true; 
			} break;
		case g_showTower:{
			int skillIndex = getInt(orderContent[3]);  
			Rank.initShowTower(skillIndex);
			} break;
		case g_createTower:{
			int towerIndex = getInt(orderContent[3]);
			short[] array = getArray(orderContent[4]);
			Rank.createSomeTower(towerIndex,array);
			} break;
		case s_over:{
			Engine.setGameFinish();
			} break;
		case s_complete:{
			int completeId = getInt(orderContent[3]);  
			// A nonzero id makes run skip this event from then on; isOver ends the event on the
			// same pass of run even if the tree isn't finished.
			if(sVar >= 0)Variable.scriptVar[sVar] = (byte)completeId;
			if(Rank.rankEnd){
				Rank.rankEnd();
			}
			isOver = true;
			} break;
		case s_random:{
			String index = getString(orderContent[3]); 
			int min = getInt(orderContent[4]);
			int max = getInt(orderContent[5]); 
			// The number is stored as text under the variable named by operand 3.
			int number = Tools.nextInt(min,max);
			Variable.set(index,""+number);
			} break;
		case s_payPoint:{
			int index = getInt(orderContent[3]); 
			 
			// Nothing happens when Message.canSendAgian refuses the index, but the order still
			// ends.
			if(Message.canSendAgian(index)){
				Rank.initPayPoint();
			}
			} break;
		}
		
		// Reached by every command that didn't return early, including values matching no case,
		// which therefore finish at once.
		setEnd(orderContent[1]);//路径索引
	}  

	public static void changeMap(){
		Engine.setRankEnd(mapID);//切换地图
	}

	/**
	 * Only records the target and sets isChangeMap; changeMap later passes mapID to
	 * Engine.setRankEnd.
	 */
	public static void toMap(int _mapID,int _posX,int _posY,int _dir){
		mapID=_mapID;
		posX=_posX;
		posY=_posY;
		dir=_dir;
		isChangeMap = true;
	}

	private int getCommand(short[] orderContent){
		// Slot 2 holds the command because addElement put the state and path index in front of it.
		return getOrder(orderContent[2]);
	}
	
	/**
	 * Static, so one value is shared by every event.
	 */
	static int waitTime;
    public boolean runInitEvent() throws IllegalArgumentException,SecurityException,IllegalAccessException,NoSuchFieldException {
    	// Unlike run, this ignores the trigger condition and completion variable and never resets
    	// the tree; each call advances it and returns true once the root group has ended.
    	runOrder(vRoot);
		//事件结束处理
		return Variable.getIntValue(vRoot.elementAt(1).toString()) == ORDER_END;
    }
}

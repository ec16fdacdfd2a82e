package com.baidu.location;

/** 控制模块暂停与恢复工作的接口 **/
interface Controllable {

	/** 暂停模块的工作 **/
	public abstract void pause();

	/** 暂停模块的工作之后，可以调用resume方法来恢复工作**/
	public abstract void resume();

}

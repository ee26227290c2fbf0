package com.elnolor.lib_iot_client.robot;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elnolor.lib_iot_client.CleanedLogsListener;
import com.elnolor.lib_iot_client.CleanedMapListener;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTLanguage;
import com.elnolor.lib_iot_client.PurifyLogsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for every robot model. Only Destroy is abstract; every other method has an empty body here.
 * A model that does not override a call therefore does nothing and never invokes the callback, so
 * callers must not rely on a reply.
 */
public abstract class EcoAllRobot {
	/**
	 * Set only in the constructor and never reassigned in this class. It is package-visible so
	 * model classes in this package can read it directly.
	 */
	Context _context;
	public Context getContext(){
		return _context;
	}
	
	IOTClient _client;
	IOTDeviceInfo _deviceInfo;
	
	public IOTClient getIotClient(){
		return _client;
	}
	public IOTDeviceInfo getIotDeviceInfo(){
		return _deviceInfo;
	}
	
	/**
	 * Stores the three references as given, with no null checks. The factory always passes the
	 * client returned by IOTClient.getInstance(context).
	 */
	public EcoAllRobot(IOTClient client, IOTDeviceInfo deviceInfo, Context context){
		_client = client;
		_deviceInfo = deviceInfo;
		_context = context;
	}
	
	/** 设置监听 
	@param listener 监听
	*/
	public void setListener(EcoAllRobotListener listener){
		
	}
	
	@Deprecated
	/** 设置监听 
	@param listener 监听*/
	public void setListener(EcoRobotListener listener){
		
	}
	
	/** 获取版本信息
	@param infoId 信息id
	@param callBack 回调 
	*/
	public void GetVersion(String infoId,EcoRobotResponseListener<String> callBack){
		
	}
	
	/** 请求清扫
	@param cleanType 清扫类型 
	@param cleanSpeed 清扫速度 
	@param cleanAction 清扫行动 
	@param callBack 回调 
	*/
	public void Clean(CleanType cleanType,CleanSpeed cleanSpeed,CleanAction cleanAction,EcoRobotResponseListener<Object> callBack){
		
	}
	
	/** 空气净化控制
	@param cleanType 清扫类型 
	@param cleanSpeed 清扫速度 
	@param cleanAction 清扫行动 
	@param cleanPoints 清扫点 
	@param roomNames 区域位置
	@param callBack 回调 
	*/
	public void AirClean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction,
			String[] cleanPoints, ArrayList<Position> roomNames, EcoRobotResponseListener<Object> callBack){
		
	}
	
	/** 清扫指定多区域
	@param cmd 扫地相关命令 
	@param callBack 回调 
	*/
	public void Clean(CleanCommond cmd,EcoRobotResponseListener<Object> callBack){
		
	}
	
	/** 清扫指定区域 
	@param cleanType 清扫类型 
	@param cleanSpeed 清洁速度 
	@param cleanAction 清洁行为 
	@param areaIds 清扫区域 
	@param center 中心点 
	@param callBack 回调 
	 @deprecated
	*/
	@Deprecated
	public void Clean(CleanType cleanType,CleanSpeed cleanSpeed,CleanAction cleanAction,
			int[] areaIds,Position center,EcoRobotResponseListener<Object> callBack){
		
	}
	
	/** 设置屏蔽时间
	@param block 屏蔽时间设置 
	@param callBack 回调 */
	public void SetBlockTime(BlockTime block, EcoRobotResponseListener<Object> callBack ) {
		
	}
	
	/** 获取屏蔽时间
	@param callBack 回调 */
	public void GetBlockTime(EcoRobotResponseListener<BlockTime> callBack) {
		
	}
	
	
	/** 获取当前清扫统计信息
	@param callBack 回调 */
	public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> callBack) {
		
	}
	
	
	/** 获取指定页的清扫日志
	@param page 指定页 
	@param callBack 回调 */
	public void GetCleanLogs(int page, EcoRobotResponseListener<ArrayList<CleanStatistics>> callBack) {
		
	}
	
	
	/** 获取指定页的空气质量监测日志
	@param page 指定页 
	@param callBack 回调 */
	public void GetAirQualityLogs(int page, EcoRobotResponseListener<ArrayList<AirQuality>> callBack) {
		
	}
	
	/** 获取指定页的空气净化日志
	@param page 指定页 
	@param callBack 回调 */
	public void GetAirCleanLogs(int page, EcoRobotResponseListener<ArrayList<CleanStatistics>> callBack) {
		
	}
	
	
	/** 获取机器人当前状态
	@param callBack 回调 */
	public void GetCleanState(EcoRobotResponseListener<CleanState> callBack) {
		
	}
	
	
	/** 获取空气净化当前状态
	@param callBack 回调 */
	public void GetAirCleanState(EcoRobotResponseListener<CleanState> callBack) {
		
	}
	
	
	/** 获取机器人当前运作模式
	@param callBack 回调 */
	public void GetWorkMode(EcoRobotResponseListener<CleanMode> callBack) {
		
	}
	
	/**
	 * Separate from GetWorkMode because it reports AppWorkMode rather than CleanMode. A model may
	 * override one without the other.
	 */
	public void GetAppWorkMode(EcoRobotResponseListener<AppWorkMode> callBack) {
		
	}
	
	
	/** 设置机器人当前运作模式
	@param mode 运作模式
	@param callBack 回调
	*/
	public void SetWorkMode(CleanMode mode,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/** 设置机器人的活动区域信息
	@param area 活动区域
	@param callBack 回调 
	*/
	public void SetSpotArea(Area area, EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/** 重置机器人
	@param callBack 回调 */
	public void FactoryReset(EcoRobotResponseListener<Object> callBack) {
		
	}
	
	
	/** 远程控制机器人充电
	@param autoCharge 自动充电状态 
	@param callBack 回调 */
	public void Charge(boolean autoCharge,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	
	/** 获取机器人网络信息
	@param callBack 回调 */
	public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> callBack) {
		
	}
	
	
	/** 获取机器人当前电池信息
	@param callBack 回调 */
	public void GetBatteryInfo(EcoRobotResponseListener<String> callBack) {
		
	}
	
	/** 获取机器人低电量值
	@param callBack 回调 */
	public void GetLowBatteryValue(EcoRobotResponseListener<Integer> callBack) {
		
	}
	
	
	/** 获取机器人当前充电状态
	@param callBack 回调 */
	public void GetChargeState(EcoRobotResponseListener<ChargeState> callBack) {
		
	}
	
	/** 获取机器人充电状态
	@param callBack 回调 */
	public void GetChargeSt(EcoRobotResponseListener<ChargeSt> callBack) {
		
	}
	
	/** 获取耗材寿命信息
	@param componentType 耗材组件
	@param callBack 回调 
	*/
	public void GetLifeSpan(ComponentType componentType,EcoRobotResponseListener<ComponentLifespan> callBack) {
		
	}
	
	/** 重置耗材寿命
	@param componentType 耗材组件
	@param callBack 回调 */
	public void ResetLifeSpan(ComponentType componentType,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/** 获取当前错误信息
	@param callBack 回调 */
	public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> callBack) {
		
	}
	
	/** 获取机器人当前位置信息
	@param callBack 回调 */
	public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> callBack) {
		
	}
	
	
	/** 获取机器人当前充电桩所在的位置点
	@param callBack 回调 
	*/
	public void GetChargerPos(EcoRobotResponseListener<Position> callBack) {
		
	}
	
	
	/** 获取机器人当前单局清扫统计信息
	@param callBack 回调 
	*/
	public void GetCleanSum(EcoRobotResponseListener<CleanSum> callBack) {
		
	}
	
	
	/** 获取机器人是否有地图信息
	@param callBack 回调 
	*/
	public void IfHaveMap(EcoRobotResponseListener<Object> callBack) {
		
	}
	
	
	 /** 请求机器人返回相关日志信息
	 @param page 指定页 
	 @param callBack 回调 	
	 */
	public void GetLogs(int page, EcoRobotResponseListener<ArrayList<DeviceLog>> callBack) {
		
	}
	
	
	/** 获取机器人当前语言
	@param callBack 回调 
	*/
	public void GetActiveLang(EcoRobotResponseListener<ActiveLanguage> callBack) {
		
	}
	
	
	/** 设置机器人当前语言
	@param callBack 回调 
	*/
	public void SetActiveLang(ActiveLanguage type ,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * Parallel to GetActiveLang but uses Language instead of ActiveLanguage. The two pairs are
	 * independent override points, so callers must use the pair their model implements.
	 */
	public void GetActiveLanguage(EcoRobotResponseListener<Language> callBack) {
		
	}
	
	/**
	 * Counterpart of GetActiveLanguage; it does not route through SetActiveLang.
	 */
	public void SetActiveLanguage(Language language, EcoRobotResponseListener<Object> callBack) {
		
	}
	
	
	/** 请求机器人返回语言
	@param callBack 回调 
	*/
	public void GetLanguages(EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> callBack) {
		
	}
	
	
	
	/** 请求机器人进入地图建立模式
	@param action 地图建立动作
	@param callBack 回调
	*/
	public void BuildMap(BuildMapAction action ,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	
	 /** 获取机器人指定固件更新进度
	 @param ty 更新内容 
	 @param callBack 回调 	
	 */
	public void GetProgress(DownAct ty ,EcoRobotResponseListener<ArrayList<Progress>> callBack) {
		
	}
	
	
	 /** 获取机器人建图状态
	 @param callBack 回调 	
	 */
	public void GetMapSt(EcoRobotResponseListener<MapBuildState> callBack) {
		
	}
	
	/** 获取机器人休眠状态 
	@param callBack 回调 */
	public void GetSleepStatus(EcoRobotResponseListener<String> callBack) {
		
	}
	
	
	/** 刷新地图
	@param callBack 回调 */
	public void RefreshMap(EcoRobotResponseListener<MapInfo> callBack) {
		
	}
	/** 刷新指定类型的地图
	@param callBack 回调 */
	public void RefreshMap(MapType mapType, EcoRobotResponseListener<MapInfo> callBack)
	{
		
	}
	
	
	/** 机器人移动
	@param moveAction 机器人移动动作 
	*/
	public void Move(MoveAction moveAction)
	{
		
	}
	
	
	/** 刷新清扫轨迹
	 @param callBack 回调 */
	public void RefreshTrace(EcoRobotResponseListener<TraceInfo> callBack)
	{
		
	}
	
	
	/** 设置轨迹变化监听
	@param listener 回调函数
	*/
	public void SetTraceChangeCb(TraceChangeListener listener)
	{
		
	}
	
	/** 清除地图
	 */
	public void ClearMap(EcoRobotResponseListener<Object> callBack)
	{
		
	}
	
	/** 恢复地图
	@param callBack 回调 */
	public void RecoverMap(EcoRobotResponseListener<Object> callBack) {
		
	}
	
	public void LocateMe(EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * RefreshCarpet, RefreshSpotArea and RefreshVWall all deliver a MapSet, so the caller tells
	 * the results apart only by which method it called.
	 */
	public void RefreshCarpet(EcoRobotResponseListener<MapSet> callBack) {
		
	}
	
	/**
	 * 获取spot area
	 * @param callBack
	 */
	public void GetSpotArea(EcoRobotResponseListener<Area> callBack) {
		
	}
	
	public void RefreshSpotArea(EcoRobotResponseListener<MapSet> callBack) {
		
	}
	
	/**
	 * names pairs each Integer key with its new String name, on the map selected by mapID.
	 */
	public void RenameSpotAreas(String mapID, Map<Integer, String> names, EcoRobotResponseListener<Object> callBack) {
		
	}
	
	public void RefreshVWall(EcoRobotResponseListener<MapSet> callBack) {
		
	}
	
	/**
	 * 播放指定id的声音
	 * @param id 声音id
	 * @param callBack
	 */
	public void PlaySound(String id, EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/** 设置静音
	@param isEnable 是否静音
	@param callBack  */
	public void SetMute(boolean isEnable, EcoRobotResponseListener<Object> callBack) {}
	
	/**
	 * The only abstract method, so every concrete model must supply it. All other calls fall back
	 * to no-ops.
	 */
	public abstract void Destroy();
	
	/** 设置音量 */
	public void SetVolume(int value, EcoRobotResponseListener<Object> callBack) {}
	
	/**
	 * Getters and setters below are independent no-ops here. Overriding a setter does not make the
	 * matching getter work.
	 */
	public void GetMute(EcoRobotResponseListener<Boolean> callBack) {}
	
	public void GetVolume(EcoRobotResponseListener<Integer> callBack) {}
	
	public void GetTimeOffState(EcoRobotResponseListener<TimeOffState> callBack) {}
	
	public void SetTimeOffState(TimeOffState state, EcoRobotResponseListener<Object> callBack) {}

	/**
	 * 获取机器人更新状态
	 * @param cb 回调
	 */
	public void GetUpdateStatus(final EcoRobotResponseListener<UpdateStatus> cb)
	{
		
	}

	/**
	 * 开始固件升级
	 */
	public void StartFirmwareUpdate(EcoRobotResponseListener<Object> callBack)
	{
		
	}

	/**
	 * Takes no callback, so the caller gets no confirmation that monitoring started.
	 */
	public void StartMonitorMapChange()
	{
		
	}

	/**
	 * Takes no callback either; calling it without a prior start is not checked here.
	 */
	public void StopMonitorMapChange()
	{
		
	}
	
	public void GetNewestFwVersion(IOTLanguage l, EcoRobotResponseListener<NewVersionInfo> callBack) {
			
	}
	
	/**
	 * Overload that adds a versions string. A model may override only one of the two, leaving the
	 * other a no-op.
	 */
	public void GetNewestFwVersion(IOTLanguage l, String versions, EcoRobotResponseListener<NewVersionInfo> callBack) {
			
	}
	
	/** 获取机器人Wifi Kit相关版本信息
	 * @param callBack 回调
	 */
	public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> callBack){
		
	}

	/**
	 * 获取当前开关状态
	 * @param type 开关类型
	 * @param callBack 回调
	 */
	public void GetOnOff(SwitchType type, EcoRobotResponseListener<Boolean> callBack) {}
	
	/**
	 * 设置开关状态
	 * @param on 开关状态
	 * @param callBack 回调
	 */
	public void SetOnOff(SwitchType type, boolean on, EcoRobotResponseListener<Object> callBack) {}
	
	/**
	 * 获取清扫速度
	 * @param callBack
	 */
	public void GetCleanSpeed(EcoRobotResponseListener<CleanSpeed> callBack) {}
	
	/**
	 * 获取机器人水箱口渗水级别
	 * @param callBack
	 */
	public void GetWaterPermeability(EcoRobotResponseListener<Integer> callBack) {}
	
	/**
	 * 获取机器人水箱信息
	 * @param callBack
	 */
	public void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> callBack) {}
	
	/**
	 * 获取机器人建图状态
	 * @param callBack
	 */
	public void GetBuildMapState(EcoRobotResponseListener<BuildMapState> callBack) {
		
	}
	
	/**
	 * 获取离子杀菌状态
	 * @param callBack
	 */
	public void GetIonSterilizeState(EcoRobotResponseListener<WorkInfo> callBack) {
		
	}
	

	/**
	 * 设置空气净化的点
	 * @param callBack
	 */
	public void SetAirCleanPoint(final ArrayList<AirCleanPoint> v,EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
		
	}
	/**
	 * 添加空气净化的点
	 * @param callBack
	 */
	public void AddAirCleanPoint(final ArrayList<AirCleanPoint> v,EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
		
	}
	/**
	 * 获取空气净化的点
	 * @param callBack
	 */
	public void GetAirCleanPoint(EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
		
	}

	/**
	 * 获取机器人某一个空气净化点的状态
	 * @param callBack
	 */
	@Deprecated
	public void GetAirCleanPointState(final String v[],EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
		
	}
	
	/**
	 * 更新空气净化的点
	 * @param callBack
	 */
	public void UpdateAirCleanPoint(final ArrayList<AirCleanPoint> v,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * 删除空气净化的点
	 * @param callBack
	 */
	public void DelAirCleanPoint(final String v[],EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * 获取空气净化统计信息
	 * @param callBack
	 */
	public void GetAirCleanSum(EcoRobotResponseListener<CleanSum> callBack) {
		
	}
	
	/**
	 * 获取空气质量监测信息
	 * @param callBack
	 */
	public void GetAirQuality(EcoRobotResponseListener<AirQuality> callBack) {
		
	}
	
	/**
	 * 设置空气净化速度
	 * @param callBack
	 */
	public void SetAirCleanSpeed(CleanSpeed v,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * 获取空气净化速度
	 * @param callBack
	 */
	public void GetAirCleanSpeed(EcoRobotResponseListener<CleanSpeed> callBack) {
		
	}

	/**
	 * Counterpart of GetCleanSpeed. It is distinct from SetAirCleanSpeed even though both take a
	 * CleanSpeed.
	 */
	public void SetCleanSpeed(CleanSpeed v,EcoRobotResponseListener<Object> callBack) {
		
	}
	
	
	/**
	 * 添加虚拟墙及禁区
	 * @param mapID 地图ID
	 * @param mapName 地图名称
	 * @param positions 虚拟墙坐标点
	 * @param callBack 回调
	 */
	public void AddVWall(String mapID,String mapName,List<Position> positions, EcoRobotResponseListener<String> callBack) {
		
	}
	
	/**
	 * 批量添加虚拟墙
	 * @param mapSet 虚拟墙集合
	 * @param callBack 回调
	 */
	public void AddVWalls(MapSet mapSet, EcoRobotResponseListener<int[]> callBack) {
		
	}
	
	/**
	 * 删除虚拟墙及禁区
	 * @param mapID 地图ID
	 * @param datas 要删除的虚拟墙及禁区的id
	 * @param callBack 回调
	 */
	public void DelVWall(String mapID,String datas, EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * 更新虚拟墙
	 * @param mapID 地图ID
	 * @param datas 地图详情列表
	 * @param callBack 回调
	 */
	public void UpdateVWall(String mapID, List<MapDetails> datas, EcoRobotResponseListener<String> callBack) {
		
	}

	public void GetShareUsers(EcoRobotResponseListener<ArrayList<UserInfo>> callBack) {
		
	}

	public void ShareDevice(String email, EcoRobotResponseListener<Object> callBack) {
		
	}

	/**
	 * ids is a single String, not a list; how several ids are joined is left to the overriding
	 * model.
	 */
	public void RemoveShare(String ids, EcoRobotResponseListener<Object> callBack) {
		
	}

	public void GetUserInfo(String id, EcoRobotResponseListener<UserInfo> callBack) {
		
	}

	public void SetTime(long time, int timeZone, EcoRobotResponseListener<Object> callBack) {
		
	}
	/**
	 * Differs from the other overload only by dstOffset, and each overload is a separate override
	 * point.
	 */
	public void SetTime(long time, int dstOffset, int timeZone, EcoRobotResponseListener<Object> callBack) {
		
	}

	public void GetTime(EcoRobotResponseListener<DeviceTime> callBack) {
		
	}

	/**
	 * Reports through CleanedLogsListener rather than EcoRobotResponseListener. The time range,
	 * order flag and count are passed through unchecked.
	 */
	public void GetCleanedLogs(String id, IOTDeviceType type, long startTime, long endTime, boolean asc, int count,CleanedLogsListener callBack) {
		
	}
	
	public void GetCleanedMap(long id,CleanedMapListener callBack) {
		
	}

	/**
	 * The lint suppression applies to this body only; an override must carry its own.
	 */
	@SuppressLint("DefaultLocale")
	public void GetPurifyFinishedLogs(String id, IOTDeviceType type, long startTime, long endTime, boolean asc, int count, PurifyLogsListener callBack) {
		
	}

	@SuppressLint("DefaultLocale")
	public void GetPurifyStartLogs(String id, IOTDeviceType type, long startTime, long endTime, boolean asc, int count, PurifyLogsListener callBack) {
		
	}

	/**
	 * 从服务器获取清扫日志
	 * @param callBack  回调
	 */
	public void GetCleanLogsFromServer(EcoRobotResponseListener<ArrayList<CleanLog>> callBack) {
		
	}

	/**
	 * 从服务器获取最近一次清扫日志
	 * @param callBack  回调
	 */
	public void GetLastCleanLogFromServer(EcoRobotResponseListener<CleanLog> callBack) {
		
	}
	/**
	 * 清空日志
	 * @param callBack  回调
	 */
	public void EmptyLog(EcoRobotResponseListener<Object> callBack) {
		
	}

	/**
	 * 清空扫地日志
	 * @param callBack  回调
	 */
	public void EmptyCleanLog(EcoRobotResponseListener<Object> callBack) {
		
	}
	
	/**
	 * Counterpart of GetWaterPermeability. level is a plain int with no range check here.
	 */
	public void SetWaterPermeability(int level, EcoRobotResponseListener<Object> callBack) {}
	
	public void SetMapChangeCb(MapChangeListener listener) {
		
	}

	/**
	 * k identifies the schedule to replace. AddSched takes no key and DelSched takes only the key.
	 */
	public void ModSched(String k, Schedule v, EcoRobotResponseListener<Object> callBack)
	{
		
	}

	public void AddSched(Schedule v, EcoRobotResponseListener<Object> callBack)
	{
		
	}

	public void DelSched(String k, EcoRobotResponseListener<Object> callBack)
	{
		
	}

	public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> callBack)
	{
		
	}

	/**
	 * Both inputs arrive as strings and the result is an AirQuality; no parsing happens in the
	 * base class.
	 */
	public void GetPM25(String cCleanLevel, String cPM25, EcoRobotResponseListener<AirQuality> callBack) {
		
	}
	
}

/*
 * Device keeps one wearable's record: its identity, battery and version, the latest step, sleep
 * and heart figures, and many reminder, sedentary, pill and display settings. Each value is a
 * private field with a getter and setter. Every setter stores its argument as given. Two places
 * derive or reshape values when read: getLuminance lowers the stored value to at most 2, and
 * isBind and isNeedOpenNotifyService turn int flags into booleans. Several fields start with
 * non-zero defaults, so a freshly built Device is not an all-zero record. Extending BaseBean makes
 * it Serializable.
 */
package com.solbetro.cherywatch.bean;

public class Device extends BaseBean {

    private int remoteStatus;
    /**
     * Starts at 1 rather than 0, as targetRemind does. A new Device therefore has this flag set
     * until a caller stores another value.
     */
    private int drinkRemind = 1;
    private int avgHeart;//平均心率
    private long lastReportWalkTime; //最后一次上传的时间

    /**
     * 设备类型 0:手环 1:手表
     */
    private int device_type;
    private int battery;
    private String device_name;
    private String macAddress;
    /**
     * 0 解绑1 已绑定
     */
    private int bindState;
    private String version;
    private int walkNum;
    private int energy;
    private double distance;
    private String lastWalkDate;

    /**
     * Sleep summary for the day held in sleepDate. The three durations are separate fields, and
     * nothing here checks that deep plus simple time adds up to the total.
     */
    private String sleepDate;
    private int totalSleepTime;
    private int sleepDeepTime;
    private int sleepSimpleTime;

    /**
     * 久坐
     */
    private int sitTimeSwitch = 0; // 总开关
    /**
     * This and the four window fields below start at -1, which no real hour or minute takes. A
     * fresh instance can then be told apart from one whose window is set to 00:00. Callers must
     * handle -1 before treating these as a duration or a clock time.
     */
    private int sitTime = -1;
    private int sitStartHour = -1;
    private int sitStartMin = -1;
    private int sitEndHour = -1;
    private int sitEndMin = -1;

    /**
     * 薬を飲む時間
     */
    private String onePillName;
    /**
     * All three pill slots share the single pillSwitch. The names start null while the hour and
     * minute fields start at 0, so an unfilled slot reads as 00:00 with no name.
     */
    private String twoPillName;
    private String threePillName;
    private int pillSwitch;
    private int onePillHour;
    private int onePillMinute;
    private int twoPillHour;
    private int twoPillMinute;
    private int threePillHour;
    private int threePillMinute;


    //health
    private int sportTime;
    private long lastGetHeartTime;
    /**
     * Current, min and max heart values are stored independently. No setter keeps min at or below
     * current, or current at or below max.
     */
    private int currentHeartNum;
    private int minHeartNum;
    private int maxHeartNum;
    private int targetRemind = 1;



    //setting
    private int screenOutTime = 15; // 画面无操作亮屏时间
    private int handSwitch = 0; // 翻腕亮屏开关
    private int shakeLevel = 2;// 振动强度
    private int lossProfFunction = 1; // 防丢器功能
    private int displayMode = 1; // 首页显示模式
    /**
     * The default of 3 sits above the cap of 2 that getLuminance applies. The first read of a
     * fresh Device therefore returns 2 and also rewrites this field to 2.
     */
    private int luminance = 3; // 亮度
    private int findPhoneFunction = 1; // 查找手机

    public int getRemoteStatus() {
        return remoteStatus;
    }

    public void setRemoteStatus(int remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    public int getDrinkRemind() {
        return drinkRemind;
    }

    public void setDrinkRemind(int drinkRemind) {
        this.drinkRemind = drinkRemind;
    }

    public int getAvgHeart() {
        return avgHeart;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }

    public long getLastReportWalkTime() {
        return lastReportWalkTime;
    }

    public void setLastReportWalkTime(long lastReportWalkTime) {
        this.lastReportWalkTime = lastReportWalkTime;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getLastWalkDate() {
        return lastWalkDate;
    }

    public void setLastWalkDate(String lastWalkDate) {
        this.lastWalkDate = lastWalkDate;
    }

    public String getSleepDate() {
        return sleepDate;
    }

    public void setSleepDate(String sleepDate) {
        this.sleepDate = sleepDate;
    }

    public int getTotalSleepTime() {
        return totalSleepTime;
    }

    public void setTotalSleepTime(int totalSleepTime) {
        this.totalSleepTime = totalSleepTime;
    }

    public int getSleepDeepTime() {
        return sleepDeepTime;
    }

    public void setSleepDeepTime(int sleepDeepTime) {
        this.sleepDeepTime = sleepDeepTime;
    }

    public int getSleepSimpleTime() {
        return sleepSimpleTime;
    }

    public void setSleepSimpleTime(int sleepSimpleTime) {
        this.sleepSimpleTime = sleepSimpleTime;
    }

    public int getSportTime() {
        return sportTime;
    }

    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    public long getLastGetHeartTime() {
        return lastGetHeartTime;
    }

    public void setLastGetHeartTime(long lastGetHeartTime) {
        this.lastGetHeartTime = lastGetHeartTime;
    }

    public int getCurrentHeartNum() {
        return currentHeartNum;
    }

    public void setCurrentHeartNum(int currentHeartNum) {
        this.currentHeartNum = currentHeartNum;
    }

    public int getMinHeartNum() {
        return minHeartNum;
    }

    public void setMinHeartNum(int minHeartNum) {
        this.minHeartNum = minHeartNum;
    }

    public int getMaxHeartNum() {
        return maxHeartNum;
    }

    public void setMaxHeartNum(int maxHeartNum) {
        this.maxHeartNum = maxHeartNum;
    }

    public int getTargetRemind() {
        return targetRemind;
    }

    public void setTargetRemind(int targetRemind) {
        this.targetRemind = targetRemind;
    }

    /**
     * This getter and the other reminder accessors below read fields that are declared further
     * down the class. Java resolves field names across the whole class body, so the order has no
     * effect on behaviour.
     */
    public int getCallRemind() {
        return callRemind;
    }

    public void setCallRemind(int callRemind) {
        this.callRemind = callRemind;
    }

    public int getMessageRemind() {
        return messageRemind;
    }

    public void setMessageRemind(int messageRemind) {
        this.messageRemind = messageRemind;
    }

    public int getWechatRemind() {
        return wechatRemind;
    }

    public void setWechatRemind(int wechatRemind) {
        this.wechatRemind = wechatRemind;
    }

    public int getQqRemind() {
        return qqRemind;
    }

    public void setQqRemind(int qqRemind) {
        this.qqRemind = qqRemind;
    }

    public int getFacebookRemind() {
        return facebookRemind;
    }

    public void setFacebookRemind(int facebookRemind) {
        this.facebookRemind = facebookRemind;
    }

    public int getTwitterRemind() {
        return twitterRemind;
    }

    public void setTwitterRemind(int twitterRemind) {
        this.twitterRemind = twitterRemind;
    }

    public int getWhatappRemind() {
        return whatappRemind;
    }

    public void setWhatappRemind(int whatappRemind) {
        this.whatappRemind = whatappRemind;
    }

    public int getLineRemind() {
        return lineRemind;
    }

    public void setLineRemind(int lineRemind) {
        this.lineRemind = lineRemind;
    }

    public int getSkypeRemind() {
        return skypeRemind;
    }

    public void setSkypeRemind(int skypeRemind) {
        this.skypeRemind = skypeRemind;
    }

    /**
     * 提醒消息 0 关闭 1 开启
     */
    private int callRemind = 0;
    private int messageRemind = 0;
    private int wechatRemind = 0;
    private int qqRemind = 0;
    private int facebookRemind = 0;
    private int twitterRemind = 0;
    private int whatappRemind = 0;
    private int lineRemind = 0;
    private int skypeRemind = 0;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Reading has a side effect: any stored value above 2 is lowered to 2 in the field itself. For
     * example, after setLuminance(5) this returns 2, and later reads and serialization also see 2.
     * Values of 2 or less, including negatives, pass through unchanged.
     */
    public int getLuminance() {
        if(luminance > 2){
            luminance = 2;
        }
        return luminance;
    }

    /**
     * Stores the value without limiting it. The cap of 2 only takes effect the next time
     * getLuminance runs.
     */
    public void setLuminance(int luminance) {
        this.luminance = luminance;
    }




    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * True only when bindState is exactly 1. Zero and every other int count as not bound. The raw
     * int is available through getBindState.
     */
    public boolean isBind() {
        return bindState == 1;
    }

    /**
     * The only way to change bindState. It accepts any int, but only 1 makes isBind return true.
     */
    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public int getWalkNum() {
        return walkNum;
    }

    public void setWalkNum(int walkNum) {
        this.walkNum = walkNum;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getBindState() {
        return bindState;
    }

    public int getScreenOutTime() {
        return screenOutTime;
    }

    public void setScreenOutTime(int screenOutTime) {
        this.screenOutTime = screenOutTime;
    }

    public int getHandSwitch() {
        return handSwitch;
    }

    public void setHandSwitch(int handSwitch) {
        this.handSwitch = handSwitch;
    }

    public int getShakeLevel() {
        return shakeLevel;
    }

    public void setShakeLevel(int shakeLevel) {
        this.shakeLevel = shakeLevel;
    }

    public int getLossProfFunction() {
        return lossProfFunction;
    }

    public void setLossProfFunction(int lossProfFunction) {
        this.lossProfFunction = lossProfFunction;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getFindPhoneFunction() {
        return findPhoneFunction;
    }

    public void setFindPhoneFunction(int findPhoneFunction) {
        this.findPhoneFunction = findPhoneFunction;
    }

    /**
     * Starts at 0, while the sitting time and window fields start at -1. A new Device therefore
     * has the switch at 0 and no window values chosen.
     */
    public int getSitTimeSwitch() {
        return sitTimeSwitch;
    }

    public void setSitTimeSwitch(int sitTimeSwitch) {
        this.sitTimeSwitch = sitTimeSwitch;
    }

    public int getSitTime() {
        return sitTime;
    }

    public void setSitTime(int sitTime) {
        this.sitTime = sitTime;
    }

    public int getSitStartHour() {
        return sitStartHour;
    }

    public void setSitStartHour(int sitStartHour) {
        this.sitStartHour = sitStartHour;
    }

    public int getSitStartMin() {
        return sitStartMin;
    }

    public void setSitStartMin(int sitStartMin) {
        this.sitStartMin = sitStartMin;
    }

    public int getSitEndHour() {
        return sitEndHour;
    }

    public void setSitEndHour(int sitEndHour) {
        this.sitEndHour = sitEndHour;
    }

    public int getSitEndMin() {
        return sitEndMin;
    }

    public void setSitEndMin(int sitEndMin) {
        this.sitEndMin = sitEndMin;
    }

    public String getOnePillName() {
        return onePillName;
    }

    public void setOnePillName(String onePillName) {
        this.onePillName = onePillName;
    }

    public String getTwoPillName() {
        return twoPillName;
    }

    public void setTwoPillName(String twoPillName) {
        this.twoPillName = twoPillName;
    }

    public String getThreePillName() {
        return threePillName;
    }

    public void setThreePillName(String threePillName) {
        this.threePillName = threePillName;
    }

    public int getPillSwitch() {
        return pillSwitch;
    }

    public void setPillSwitch(int pillSwitch) {
        this.pillSwitch = pillSwitch;
    }

    /**
     * These pill hours and minutes are stored as given, with no 0 to 23 or 0 to 59 check. Callers
     * must keep them in range themselves.
     */
    public int getOnePillHour() {
        return onePillHour;
    }

    public void setOnePillHour(int onePillHour) {
        this.onePillHour = onePillHour;
    }

    public int getOnePillMinute() {
        return onePillMinute;
    }

    public void setOnePillMinute(int onePillMinute) {
        this.onePillMinute = onePillMinute;
    }

    public int getTwoPillHour() {
        return twoPillHour;
    }

    public void setTwoPillHour(int twoPillHour) {
        this.twoPillHour = twoPillHour;
    }

    public int getTwoPillMinute() {
        return twoPillMinute;
    }

    public void setTwoPillMinute(int twoPillMinute) {
        this.twoPillMinute = twoPillMinute;
    }

    public int getThreePillHour() {
        return threePillHour;
    }

    public void setThreePillHour(int threePillHour) {
        this.threePillHour = threePillHour;
    }

    public int getThreePillMinute() {
        return threePillMinute;
    }

    public void setThreePillMinute(int threePillMinute) {
        this.threePillMinute = threePillMinute;
    }

    /**
     * Returns true as soon as any one of the nine reminder flags equals exactly 1, stopping at the
     * first match through short-circuit ||. With every flag at its default of 0 it returns false.
     * A flag set to 2 or -1 counts as off here. A new reminder field must be added to this chain,
     * or it will never cause a true result.
     */
    public boolean isNeedOpenNotifyService() {
        return callRemind == 1 || messageRemind == 1 || wechatRemind == 1 || qqRemind == 1 ||
                        facebookRemind == 1 ||
                        twitterRemind == 1 ||
                        whatappRemind == 1 ||
                        lineRemind == 1 ||
                        skypeRemind == 1;
    }
}

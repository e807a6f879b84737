/*
 * Holds one auction item as a plain data object with a getter and setter for each field, and no
 * logic of its own. Most values are kept as the strings they arrive as, so any arithmetic on
 * prices, rates or counts has to parse them first. The long fields and the boolean flags carry
 * timing and display state that the screen sets and reads itself. Nothing here keeps fields
 * consistent with one another, so whoever fills the object decides what each value holds.
 */
package com.solratra.auction.bean;

public class ClassRightBean {

    private String title;
    private String auction_id;
    /**
     * Prices and rates in this class are all Strings, so comparing or adding them needs a parse
     * first, and a value that doesn't parse has to be handled by the caller.
     */
    private String cost_price;
    private String receive_deadline;
    private String coin_type;
    private String for_new;
    /**
     * Unlike the String countdown and period fields, expire, first_countdown, now_time, difference
     * and active_time are longs, so an unset one reads as 0 rather than null.
     */
    private long expire;
    private String period_left;
    private String express_price;
    private String cid;
    private String member_id;
    private String name;
    private String safe_price;
    private String current_price;
    private String phone;
    private String start_time;
    private String market_price;
    private String per_price;
    private String rules;
    private String start_price;
    /**
     * Held as a String, unlike first_countdown just below, so it cannot be used as a number
     * without parsing.
     */
    private String per_countdown;
    private String returns_rate;
    private String period_interval;
    private String safe_rate;
    private String sort;
    private String statement;
    private String send_time;
    /**
     * Starts at 0 until a setter runs, so a 0 here cannot tell "no countdown" apart from "never
     * filled in".
     */
    private long first_countdown;
    private String period;
    private String img_url;
    private String oldPrice;
    private String end_hour;//还剩多少时间 前端根据数字显示成分钟还是小时
    private String count_num;//当前购买了多少次
    private long now_time;//接口返回的时间
    /**
     * Nothing in this class derives this from now_time and start_time; whoever fills the object
     * must compute and set it. Because start_time is a String, doing so means parsing it first.
     */
    private long difference;//接口返回的时间 与 返回值中的 start_time 的差值（可能会是负数）
    private String formatTime;//前端格式化后的时间
    /**
     * Only the field starts at false explicitly; fristCount and isStart below start at false by
     * Java's default.
     */
    private boolean isEnd = false;//前端手动标记竞拍结束的标记
    /**
     * Defaults to false, so a freshly created object reads as not being a first bid until
     * setFristCount(true) is called.
     */
    private boolean fristCount; //前端标记是否是第一次出价（是不是还需要显示竞拍倒计时）
    private String brokerage; //佣金
    private String start_hour; //还剩多少时间 前端根据数字显示成分钟还是小时

    private String tel; //联系电话
    /**
     * Defaults to false; only a call to setStart(true) makes this read true.
     */
    private boolean isStart; //是否显示开始竞价
    private long active_time;//距离活动开始倒计时
    private String thumb;//封面




    public String getReceive_deadline() {
        return receive_deadline;
    }

    public void setReceive_deadline(String receive_deadline) {
        this.receive_deadline = receive_deadline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getEnd_hour() {
        return end_hour;
    }

    public void setEnd_hour(String end_hour) {
        this.end_hour = end_hour;
    }

    public String getCoin_type() {
        return coin_type;
    }

    public void setCoin_type(String coin_type) {
        this.coin_type = coin_type;
    }

    public String getFor_new() {
        return for_new;
    }

    public void setFor_new(String for_new) {
        this.for_new = for_new;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getPeriod_left() {
        return period_left;
    }

    public void setPeriod_left(String period_left) {
        this.period_left = period_left;
    }

    public String getExpress_price() {
        return express_price;
    }

    public void setExpress_price(String express_price) {
        this.express_price = express_price;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(String start_hour) {
        this.start_hour = start_hour;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The is_virtual field sits below these accessors rather than with the others, but it is an
     * ordinary field like the rest and starts as null.
     */
    public String getIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(String is_virtual) {
        this.is_virtual = is_virtual;
    }

    private String is_virtual;

    public String getPer_price() {
        return per_price;
    }

    public void setPer_price(String per_price) {
        this.per_price = per_price;
    }

    public String getSafe_price() {
        return safe_price;
    }

    public void setSafe_price(String safe_price) {
        this.safe_price = safe_price;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public String getBrokerage() {
        return brokerage;
    }

    public void setBrokerage(String brokerage) {
        this.brokerage = brokerage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getStart_price() {
        return start_price;
    }

    public void setStart_price(String start_price) {
        this.start_price = start_price;
    }

    public String getPer_countdown() {
        return per_countdown;
    }

    public void setPer_countdown(String per_countdown) {
        this.per_countdown = per_countdown;
    }

    public String getReturns_rate() {
        return returns_rate;
    }

    public void setReturns_rate(String returns_rate) {
        this.returns_rate = returns_rate;
    }

    public String getPeriod_interval() {
        return period_interval;
    }

    public void setPeriod_interval(String period_interval) {
        this.period_interval = period_interval;
    }

    public String getSafe_rate() {
        return safe_rate;
    }

    public void setSafe_rate(String safe_rate) {
        this.safe_rate = safe_rate;
    }

    public long getActive_time() {
        return active_time;
    }

    public void setActive_time(long active_time) {
        this.active_time = active_time;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public long getFirst_countdown() {
        return first_countdown;
    }

    public void setFirst_countdown(long first_countdown) {
        this.first_countdown = first_countdown;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getCount_num() {
        return count_num;
    }

    public void setCount_num(String count_num) {
        this.count_num = count_num;
    }

    public long getNow_time() {
        return now_time;
    }

    public void setNow_time(long now_time) {
        this.now_time = now_time;
    }

    public long getDifference() {
        return difference;
    }

    public void setDifference(long difference) {
        this.difference = difference;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    /**
     * Under JavaBeans naming, this pair exposes a property called end, not isEnd, so any
     * name-based mapping of the object sees it as end.
     */
    public boolean isEnd() {
        return isEnd;
    }

    /**
     * The parameter is end and it is written to isEnd without this., which works because the names
     * differ.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * Under JavaBeans naming this pair is the property fristCount, spelled exactly as here.
     */
    public boolean isFristCount() {
        return fristCount;
    }

    public void setFristCount(boolean fristCount) {
        this.fristCount = fristCount;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Like isEnd, this pair exposes a property called start under JavaBeans naming, not isStart.
     */
    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }
}

/*
 * Converts between the SDK's ECMessage and an app-level message that adds its own finer message
 * type and profile fields. The constructor copies the core fields from an ECMessage and maps its
 * SDK type. For text messages it also parses the body as JSON to choose one of the text-derived
 * types and to fill the profile fields. getECMessage goes the other way, building a fresh SDK
 * message from the core fields. The class is Parcelable so it can be passed between Android
 * components, and Cloneable for shallow copies.
 */
package com.evvozo.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvozo.util.Tools;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

public class WCMessage implements Parcelable, Cloneable {

    public static final String TAG = WCMessage.class.getSimpleName();

    private long id;
    private String sessionId;
    private Type type;
    private ECMessage.Direction direction;
    private ECMessageBody mBody;
    private String msgId;
    private long msgTime;
    private String msgFrom;

    private String msgTo;
    private String userData;
    private ECMessage.MessageStatus msgStatu;

    /**
     * Filled only by setInfo from the JSON of text bodies; messages built by createECMessage or
     * from non-text ECMessages keep these defaults of 0 and empty strings.
     */
    public int number = 0;
    public String male = "";
    public String age = "";
    public String birth = "";

    /**
     * 版本号
     */
    private int version;

    public String fromNick = "";

    public String toNick = "";
    public String content = "";

    /**
     * 由ECMessage构造实例
     */
    public WCMessage(ECMessage message) {
        // Every core field is copied from the SDK message except version, which stays 0 here.
        this.id = message.getId();
        this.sessionId = message.getSessionId();
        this.mBody = message.getBody();
        this.msgId = message.getMsgId();
        this.msgTime = message.getMsgTime();
        this.msgFrom = message.getForm();
        this.msgTo = message.getTo();
        this.userData = message.getUserData();
        this.msgStatu = message.getMsgStatus();
        this.direction = message.getDirection();
        setDirection(message.getDirection());
        // For a TXT message this call assigns nothing, so type is still null until the text branch
        // below sets it from the body JSON.
        setType(message.getType());

        // The cast expects TXT messages to carry an ECTextMessageBody; a JSON type code outside 0
        // to 6, such as 9, leaves type null.
        if (message.getType() == ECMessage.Type.TXT) {
            //判断如果是文本类型
            String str = ((ECTextMessageBody) mBody).getMessage();
            setInfo(str);
        }
    }


    /**
     * Only type is set; the other fields keep Java defaults or the initializers above (number 0,
     * empty profile strings) until the setters fill them.
     */
    private WCMessage(Type type) {
        this.type = type;
    }

    /**
     * Builds a new SDK message of the mapped type and copies the core fields into it, including
     * version; number, male, age, birth, fromNick, toNick and content are not copied.
     */
    public ECMessage getECMessage() {

        ECMessage.Type type = getECMessageType();
        ECMessage message = ECMessage.createECMessage(type);
        message.setForm(msgFrom);
        message.setDirection(direction);
        message.setBody(mBody);
        message.setMsgId(msgId);
        message.setId(id);
        message.setMsgStatus(msgStatu);
        message.setSessionId(sessionId);
        message.setVersion(version);
        message.setMsgTime(msgTime);
        message.setTo(msgTo);
        message.setUserData(userData);
        return message;
    }


    /**
     * NONE, FILE, IMAGE, VOICE, VIDEO and LOCATION map one to one; every text-derived kind (TXT,
     * LABEL, EXPLAIN, SYSTEM, QUESTION, GOOD, STARTQUESTION) and a null type reach the last branch
     * and become TXT.
     */
    public ECMessage.Type getECMessageType() {
        ECMessage.Type tp = ECMessage.Type.NONE;
        if (type == Type.FILE) {
            tp = ECMessage.Type.FILE;
        } else if (type == Type.IMAGE) {
            tp = ECMessage.Type.IMAGE;
        } else if (type == Type.NONE) {
            tp = ECMessage.Type.NONE;
        } else if (type == Type.VOICE) {
            tp = ECMessage.Type.VOICE;
        } else if (type == Type.VIDEO) {
            tp = ECMessage.Type.VIDEO;
        } else if (type == Type.LOCATION) {
            tp = ECMessage.Type.LOCATION;
        } else {
            tp = ECMessage.Type.TXT;
        }
        return tp;
    }

    /**
     * Parses the text body as JSON and fills type and the profile fields from the keys shown; the
     * type code is translated by setType(int), not by enum ordinal.
     */
    private void setInfo(String str) {
        JSONObject json = Tools.getJSONObject(str);
        int type = Tools.getJsonInt(json, "type");
        setType(type);
        male = Tools.getJsonString(json, "male");
        age = Tools.getJsonString(json, "age");
        birth = Tools.getJsonString(json, "birth");
        number = Tools.getJsonInt(json, "number");
        fromNick = Tools.getJsonString(json, "from");
        toNick = Tools.getJsonString(json, "to");
        content = Tools.getJsonString(json, "content");
    }

    /**
     * Translates an SDK type into the app enum. TXT assigns nothing because text messages get
     * their type from the JSON content, and an SDK type not listed here leaves type unchanged.
     */
    private void setType(ECMessage.Type type) {
        if (type == ECMessage.Type.TXT) {
            // 文本类型由消息内容中的type字段决定
        } else if (type == ECMessage.Type.FILE) {
            this.type = Type.FILE;
        } else if (type == ECMessage.Type.IMAGE) {
            this.type = Type.IMAGE;
        } else if (type == ECMessage.Type.LOCATION) {
            this.type = Type.LOCATION;
        } else if (type == ECMessage.Type.NONE) {
            this.type = Type.NONE;
        } else if (type == ECMessage.Type.VIDEO) {
            this.type = Type.VIDEO;
        } else if (type == ECMessage.Type.VOICE) {
            this.type = Type.VOICE;
        }
    }

    /**
     * Codes 0 to 6 map to TXT, LABEL, EXPLAIN, SYSTEM, QUESTION, GOOD and STARTQUESTION. These
     * codes differ from the enum ordinals: code 0 is TXT, whose ordinal is 7. Any other code
     * leaves type as it was.
     */
    private void setType(int int_type) {
        switch (int_type) {
            case 0:
                type = Type.TXT;
                break;
            case 1:
                type = Type.LABEL;
                break;
            case 2:
                type = Type.EXPLAIN;
                break;
            case 3:
                type = Type.SYSTEM;
                break;
            case 4:
                type = Type.QUESTION;
                break;
            case 5:
                type = Type.GOOD;
                break;
            case 6:
                type = Type.STARTQUESTION;
                break;
        }
    }

    /**
     * 创建WCMessage实例，用于发送消息
     *
     * @param type 消息类型 TXT-文本、IMAGE-图片
     * @return
     */
    public static WCMessage createECMessage(Type type) {
        return new WCMessage(type);
    }

    /**
     * 获取当前消息标识ID
     *
     * @return
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * 设置消息标识
     *
     * @param msgId
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * 获取用户数据
     *
     * @return
     */
    public String getUserData() {
        return userData;
    }

    /**
     * 用户自定义数据,透传字段
     *
     * @param userData
     */
    public void setUserData(String userData) {
        this.userData = userData;
    }

    /**
     * 获取消息内容
     *
     * @return
     */
    public ECMessageBody getBody() {
        return mBody;
    }

    /**
     * 设置消息内容
     * <p/>
     * <p>只关注消息内容,而无需关注到底是什么类型，类型的判定
     * 靠{@link WCMessage.Type }类型决定</p>
     *
     * @param body 消息内容
     */
    public void setBody(ECMessageBody body) {
        mBody = body;
    }

    /**
     * 返回消息发送人
     *
     * @return
     */
    public String getForm() {
        return msgFrom;
    }

    /**
     * 发件人帐号
     *
     * @param from
     */
    public void setForm(String from) {
        msgFrom = from;
    }

    /**
     * 返回消息接受人
     *
     * @return
     */
    public String getTo() {
        return msgTo;
    }

    /**
     * 接收人(单聊为对方帐号,群聊为群组ID)
     *
     * @param to
     */
    public void setTo(String to) {
        msgTo = to;
    }

    /**
     * 返回消息类型
     *
     * @return 消息类型
     */
    public Type getType() {
        return type;
    }

    /**
     * 设置消息类型
     *
     * @param type 消息类型
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * 返回消息时间
     *
     * @return
     */
    public long getMsgTime() {
        return msgTime;
    }

    /**
     * 设置消息时间
     *
     * @param msgTime
     */
    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * 获取消息版本号
     *
     * @return
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置消息版本号
     *
     * @param version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 获取消息状态
     *
     * @return
     */
    public ECMessage.MessageStatus getMsgStatus() {
        return msgStatu;
    }

    /**
     * 设置消息状态
     *
     * @param msgStatus
     */
    public void setMsgStatus(ECMessage.MessageStatus msgStatus) {
        this.msgStatu = msgStatus;
    }

    /**
     * 消息在数据库的对应的ID
     *
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * 消息在数据库的对应的ID
     *
     * @param mId
     */
    public void setId(long mId) {
        this.id = mId;
    }

    /**
     * 消息所在的会话ID
     *
     * @return
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 消息所在的会话ID
     *
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 返回消息方向(发送/接收)
     *
     * @return
     */
    public ECMessage.Direction getDirection() {
        return direction;
    }

    /**
     * 设置消息方向
     *
     * @param direction
     */
    public void setDirection(ECMessage.Direction direction) {
        this.direction = direction;
    }


    /**
     * 消息类型
     */
    public enum Type {

        /**
         * 空类型
         */
        NONE,

        /**
         * The order of these constants fixes the ordinals that writeToParcel stores, so inserting
         * or reordering constants changes how stored ordinals decode. EXPLAIN is produced from
         * JSON type code 2.
         */
        EXPLAIN,

        /**
         * Produced from JSON type code 1, although its ordinal is 2.
         */
        LABEL,

        /**
         * 系统消息
         */
        SYSTEM,

        /**
         * 提问
         */
        QUESTION,

        /**
         * Produced from JSON type code 5.
         */
        GOOD,

        /**
         * 开始提问
         */
        STARTQUESTION,

        /**
         * 文本消息
         */
        TXT,

        /**
         * 语音
         */
        VOICE,

        /**
         * 视频
         */
        VIDEO,

        /**
         * 图片
         */
        IMAGE,

        /**
         * 位置消息
         */
        LOCATION,

        /**
         * 文件类型
         */
        FILE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor exactly. Each enum is written as
        // its ordinal, with -1 for null; for example, a null direction writes -1 and reads back as
        // null.
        dest.writeLong(this.id);
        dest.writeString(this.sessionId);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.direction == null ? -1 : this.direction.ordinal());
        // writeParcelable records the body's class name, so readParcelable can rebuild the
        // concrete body subclass.
        dest.writeParcelable(this.mBody, flags);
        dest.writeString(this.msgId);
        dest.writeLong(this.msgTime);
        dest.writeString(this.msgFrom);
        dest.writeString(this.msgTo);
        dest.writeString(this.userData);
        dest.writeInt(this.msgStatu == null ? -1 : this.msgStatu.ordinal());
        dest.writeInt(this.version);
        dest.writeInt(this.number);
        dest.writeString(this.male);
        dest.writeString(this.age);
        dest.writeString(this.birth);
        dest.writeString(this.fromNick);
        dest.writeString(this.toNick);
        dest.writeString(this.content);
    }

    private WCMessage(Parcel in) {
        this.id = in.readLong();
        this.sessionId = in.readString();
        int tmpType = in.readInt();
        // The ordinal indexes values() directly, so a value outside the current range throws
        // ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? null : ECMessage.Direction.values()[tmpDirection];
        // Uses the SDK body class's loader so that the SDK's body subclasses can be found when
        // unparcelling.
        this.mBody = in.readParcelable(ECMessageBody.class.getClassLoader());
        this.msgId = in.readString();
        this.msgTime = in.readLong();
        this.msgFrom = in.readString();
        this.msgTo = in.readString();
        this.userData = in.readString();
        int tmpState = in.readInt();
        this.msgStatu = tmpState == -1 ? null : ECMessage.MessageStatus.values()[tmpState];
        this.version = in.readInt();
        this.number = in.readInt();
        this.male = in.readString();
        this.age = in.readString();
        this.birth = in.readString();
        this.fromNick = in.readString();
        this.toNick = in.readString();
        this.content = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WCMessage> CREATOR = new Parcelable.Creator<WCMessage>() {

        @Override
        public WCMessage createFromParcel(Parcel source) {
            return new WCMessage(source);
        }

        @Override
        public WCMessage[] newArray(int size) {
            return new WCMessage[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

/*
 * Holds the server base address, the endpoint paths that WENet sends requests to, and the class
 * status codes used in request fields. HOST_NAME comes from the system property weclass.host when
 * it is set, otherwise from a built-in default, and the two Bitmap uploads in WENet prepend it to
 * their path themselves.
 */
package com.evvozo.net;

public class WENetConfig {
    /**
     * Read once when the class is initialized, so setting the system property afterwards does not
     * change it.
     */
    public static final String HOST_NAME = System.getProperty("weclass.host", "http://203.0.113.10:9000");
    public static final String SERVER_KEY = "YOUR_SERVER_KEY";
    public static final String REGISTER = "/weclass/api/register";
    public static final String PHVCODE = "/weclass/api/phvcode";
    public static final String INVITE_CODE = "/weclass/api/user/invite_code";
    public static final String LOGIN = "/weclass/api/login";
    public static final String FORGOT_PASS = "/weclass/api/user/forgot";
    public static final String MODIFY_PASSWORD = "/weclass/api/user/mpwd";
    public static final String GET_USER = "/weclass/api/user/get_user";
    public static final String TEACHER_LIST = "/weclass/api/user/get_teachers";    //# 老师列表
    public static final String CLASS_LIST = "/weclass/api/class/list";	//# 获取课程列表
    public static final String CLASS_ALL= "/weclass/api/class/all";
    public static final String CLASS_SUBMIT = "/weclass/api/class/submit";	//# 提交/取消提交某课程
    /**
     * Bare class path; WENet.classInter tells creation from editing through the type field in the
     * body, not through the path.
     */
    public static final String CLASS_INTER = "/weclass/api/class";	//# 发布/修改课程
    public static final String UPLOAD_CLASS_IMG = "/weclass/api/class/upload_class_image";	//# 修改课程/上传课程图片代码块
    /**
     * Same path string as CLASS_CHANGE_STATUS_QUESTION; changeClassStatus sends status with userid
     * and classid, while allowQuestion adds sub_status and number.
     */
    public static final String CHANGE_CLASS_STATUS = "/weclass/api/class/status/change";	//# 上传课程方案/	课程验收
    public static final String UPLOAD_HEAD = "/weclass/api/user/upload_head";	//# 上传用户头像
    public static final String CLASS_TAG_INTER = "/weclass/api/class/tag";	//# 参与课程调查的标签选择/取消选择
    public static final String CLASS_REQUEST_QUESTION = "/weclass/api/class/ask_question";//# 给某个课程发送问题请求，需要老师批准
    public static final String CLASS_ENTER = "/weclass/api/class/enter_or_exit";	//# 学生进入/退出某课程
    public static final String CLASS_CHANGE_STATUS_QUESTION = "/weclass/api/class/status/change";//# 老师同意学生请求问题，助讲开始讲课，课程结束
    public static final String QUE_ANSWER = "/weclass/api/question/create";//# 老师发布问题
    public static final String KEY_VALUE_SAVE = "/weclass/api/common/msg/save";	//# 保存点阵笔上报的某个想要提交给服务器的值
    public static final String QUE_INVITE = "/weclass/api/question/invite";	//# 邀请老师加入课程小组
    public static final String KEY_VALUE_GET = "/weclass/api/common/msg/get";	//# 获取点阵笔上报的某个想要提交给服务器的值
    public static final String MSG_SQUARE = "/weclass/api/question/msg_list";	//# 消息广场
    /**
     * Both the question listing and questionSearch post here; the search is marked by ltype 4 in
     * the body.
     */
    public static final String QUESTION_SQUARE = "/weclass/api/question/list";    // # 问题广场
    public static final String ANSWER_QUESTION = "/weclass/api/question/answer";  // # 回复同意的老师
    public static final String QUESTION_DETAIL = "/weclass/api/question/detail";  // # 某个问题的详细信息
    public static final String QUESTION_LIKE = "/weclass/api/question/like"; // # 点赞问题列表/点赞问题评论等
    public static final String HEART_BEAT = "/weclass/api/common/msg/heart_beat"; // # 心跳保险接口
    public static final String COMMON_CONFIG = "/weclass/api/common/config/get"; // # 获取全局相关的配置信息，服务器定期推送
    public static final String GIVE_BEAN = "/weclass/api/user/give"; // # 打赏
    public static final String GET_STUDENTS = "/weclass/api/class/students"; // # 获取课程里面的同学列表信息
    public static final String MAKE_COMMENT = "/weclass/api/class/make_comment";   // # 增加留言
    public static final String GET_COMMENT_LIST = "/weclass/api/class/comment_list";   // # 分页获取留言列表
    public static final String MODIFY_MY_SELF = "/weclass/api/user/modify_info";    // # 修改用户个人信息
    public static final String SHARE_QUESTION = "/weclass/api/question/share";  // # 分享问题
    public static final String DISCUSION_GROUP = "/weclass/api/talk/group"; // # 讨论组增删查改

    // 状态
    public static final String READY_STATUS = "RD";  // 准备
    /**
     * Status codes as strings; RD, SUB, QUE and OVER are the values listed in allowQuestion's
     * documentation, with verification and in-progress codes alongside.
     */
    public static final String SUBMIT_STATUS = "SUB";  // 提交
    public static final String PENDING = "VER";//待审核
    public static final String PENDING_FAILED = "VERF";//待审核失败
    public static final String CLASSING_STATUS = "ING"; //开始讲课
    public static final String OVER_STATUS = "OVER"; //课程结束
    public static final String QUESTION_STATUS = "QUE"; // 老师控制开/关状态
    /**
     * Sub-status values run from 1 to 4; allowQuestion's documentation gives 1 for accepting a
     * question, 2 for the silent state and 3 for ending it.
     */
    public static final int SUB_STATUS_QUESTION = 1;  // 子状态提问
    public static final int SUB_STATUS_SLIENT = 2;  // 子状态静默
    public static final int SUB_STATUS_EMPTY = 3; // 子状态空闲
    public static final int SUB_STATUS_UNKNOW2 = 4; // 子状态未知2


}

/*
 * Wraps the server API as static methods, each building a JSON body and sending it to one
 * WENetConfig path, mostly through the LNet singleton's post with the caller's LNetCallback.
 * register and login fill the shared static token and userid from the server reply, and nearly
 * every other method copies those two into its body, so one of them must complete first for calls
 * to carry a session. Until then both are null, and org.json's put removes a key whose value is
 * null, so those fields are simply absent. The two Bitmap uploads send a multipart form with
 * xUtils HttpUtils instead, and still report through LNetCallback.
 */
package com.evvozo.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Tools;
import com.evvozo.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WENet {

    public static final String TAG = WENet.class.getSimpleName();

    /**
     * 用户自己的token
     **/
    private static String token = null;

    /**
     * 自己的用户id
     */
    private static Long userid = null;

    /**
     * Called only from the register and login reply handlers, after the server's user info has
     * been parsed.
     */
    private static void setUserid(Long id){
        userid = id;
    }
    /**
     * Returns null until a register or login reply has been handled.
     */
    public static Long getUserid(){
        return userid;
    }

    /**
     * User parsed from the "info" object of the last register or login reply, also handed to
     * UserInfoModule.setMyself.
     */
    private static UserInfo myself = null;

    /**
     * 注册
     *
     * @param nickname     用户昵称
     * @param phvcode      验证码
     * @param inviteCode   邀请码
     * @param phone_number 手机号
     * @param passwd       密码
     * @param callback
     */
    public static void register(String nickname, String phvcode, String inviteCode, String phone_number, String passwd, final LNetCallback callback) {
        // If building the body throws JSONException, nothing is posted and the caller's callback
        // is never invoked; the error is only printed.
        try {
            // The caller's callback is not passed to LNet directly: this wrapper stores the
            // session from the reply first, then forwards the same LRsp.
            LNet.getInstance().post(new JSONObject().put("nickname", nickname).put("phvcode", phvcode)
                    .put("invite", inviteCode).put("password", passwd).put("phone_number", phone_number), WENetConfig.REGISTER, new LNetCallback() {
                @Override
                public void doAction(LRsp rsp) {
                    // Token, user and userid are all set before the caller's callback runs, so
                    // code inside that callback can make session calls at once.
                    JSONObject root = rsp.getRoot();
                    token = Tools.getJsonString(root, "token");

                    myself = UserInfoModule.getInstance().getJsonUser(Tools.getJSONObject(root, "info"));
                    UserInfoModule.getInstance().setMyself(myself);
                    setUserid(myself.id);

                    // Exceptions thrown by the caller's callback are caught and printed here so
                    // they do not propagate out of this reply handler.
                    try {
                        callback.doAction(rsp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录
     *
     * @param phone_number 手机号
     * @param passwd       密码
     * @param callback
     */
    public static void login(int type, String phone_number, String passwd, final LNetCallback callback) {
        try {
            // Same flow as register: the wrapper takes token and "info" from the reply, publishes
            // the user, sets userid, then forwards the reply; type is sent as an int beside
            // password and phone number.
            LNet.getInstance().post(new JSONObject().put("password", passwd).put("type", type).put("phone_number", phone_number), WENetConfig.LOGIN, new LNetCallback() {
                @Override
                public void doAction(LRsp rsp) {
                    JSONObject root = rsp.getRoot();
                    token = Tools.getJsonString(root, "token");
                    myself = UserInfoModule.getInstance().getJsonUser(Tools.getJSONObject(root, "info"));

                    UserInfoModule.getInstance().setMyself(myself);
                    setUserid(myself.id);

                    try {
                        callback.doAction(rsp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取短信验证码
     *
     * @param phone_number 手机号
     * @param callback
     */
    public static void phvcode(String phone_number, LNetCallback callback) {
        try {
            // Sends no token or userid, so it can be used before any register or login.
            LNet.getInstance().post(new JSONObject().put("phone_number", phone_number), WENetConfig.PHVCODE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取邀请码
     *
     * @param callback
     */
    public static void getInviteCode(final LNetCallback callback) {
        try {
            // Before login both userid and token are null and get dropped, so the body sent is the
            // empty object {}.
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("token", token), WENetConfig.INVITE_CODE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过userid获取用户信息
     *
     * @param oid      获取关注数、点赞数
     * @param callback
     */
    public static void getUser(Long oid, LNetCallback callback) {
        try {
            // oid names the user being looked up, while userid and token identify the caller.
            JSONObject params = new JSONObject().put("oid", oid).put("userid", userid).put("token", token);
            LNet.getInstance().post(params, WENetConfig.GET_USER, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 忘记密码
     *
     * @param type         1手机注册、2邮箱注册
     * @param phone_number 手机号
     * @param pcode
     * @param password
     * @param callback
     */
    public static void forgotPassword(int type, String phone_number, String pcode, String password, LNetCallback callback) {
        try {
            // The type argument travels under the key ltype, and no session fields are sent, so
            // this works while logged out.
            LNet.getInstance().post(new JSONObject().put("pcode", pcode).put("phone_number", phone_number)
                    .put("password", password).put("ltype", type), WENetConfig.FORGOT_PASS, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改密码
     *
     * @param oldpassword 旧密码
     * @param newpassword 新密码
     * @param callback
     */
    public static void modifyPassword(String oldpassword, String newpassword, LNetCallback callback) {
        try {
            // Old and new passwords are sent as given, with the session userid and token
            // identifying the account.
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("oldpassword", oldpassword)
                    .put("newpassword", newpassword).put("token", token), WENetConfig.MODIFY_PASSWORD, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取课程列表
     *
     * @param ltype    课程列表的类型，一共有四种，0表示已经提交的课程列表，1表示已经并未开始的课程列表， 2表示已经上完的课程列表，3表示自己正在进行或者创建的课程列表， 4表示以大厅列表的方式查询特定条件的课程列表
     * @param a        仅在ltype = 4的时候提交
     * @param b        仅在ltype = 4的时候提交
     * @param fkey     作为day提交，ltype = 3的时候不提交
     * @param callback
     */
    public static void classList(int ltype, Integer a, Integer b, String fkey, int count, LNetCallback callback) {
        try {

            // a and b are kept only when ltype is 4, and day is dropped when ltype is 3, because
            // put with null removes the key. Example: ltype 3, fkey "x", count 10 sends just
            // ltype, number, userid and token.
            JSONObject params = new JSONObject().put("a", ltype == 4 ? a : null).put("b", ltype == 4 ? b : null).put("ltype", ltype)
                    .put("day", (ltype == 3 ? null : fkey)).put("number", count).put("userid", userid).put("token", token);
            LNet.getInstance().post(params, WENetConfig.CLASS_LIST, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void classAllList(Integer a, Integer b, String fkey, LNetCallback callback) {
        try {
            // Unlike classList, a, b and fkey are included unconditionally, with fkey under the
            // key "key"; a null argument still removes its key.
            JSONObject params = new JSONObject().put("a", a).put("b", b).put("key", fkey).put("userid", userid).put("token", token);
            LNet.getInstance().post(params, WENetConfig.CLASS_ALL, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 提交/取消提交某课程
     *
     * @param ltype    1 表示申请提交课程，0表示 取消提交课程
     * @param classid
     * @param callback
     */
    public static void classSubmit(int ltype, int classid, LNetCallback callback) {
        try {
            // ltype decides submit or withdraw on the server side; classid and ltype are plain
            // ints, so they are always present.
            LNet.getInstance().post(new JSONObject().put("classid", classid).put("userid", userid).put("ltype", ltype)
                    .put("token", token), WENetConfig.CLASS_SUBMIT, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布/修改课程
     *
     * @param ltype       1表示创建课程，0表示修改课程
     * @param talk_userid 开课用户的id（一般不用填，若是通过助手开课则需要填写，因为需要不同开课用户的welink提交上去的课程）
     * @param classid     修改课程所需要填写的参数
     * @param cname       课程名称
     * @param desc        课程描述
     * @param stime       开始时间
     * @param etime       结束时间
     * @param callback
     */
    public static void classInter(int ltype, Integer talk_userid, int classid, String cname, String desc, String stime, String etime, LNetCallback callback) {
        Log.d("WENet", "cname=" + cname + "desc=" + desc + "userid=" + userid +"课程id="+ classid);
        try {
            // When ltype is 1 the classid sent is forced to 0 whatever the caller passed; any
            // other ltype sends the given classid. A null talk_userid leaves userid2 out of the
            // body.
            LNet.getInstance().post(
                    new JSONObject().put("type", ltype).put("name", cname).put("description", desc)
                            .put("userid", userid).put("userid2", talk_userid)
                            .put("start_time", stime).put("end_time", etime)
                            .put("classid", ltype == 1 ? 0 : classid).put("token", token), WENetConfig.CLASS_INTER, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传课程图片
     *
     * @param userid
     * @param classid
     * @param description
     * @param image       图片Base64
     * @param getCallback
     */
    public static void uploadClassImg(int userid, int classid, String description, String image, LNetCallback getCallback) {
        try {
            // This overload takes the image already encoded as a string and posts it through LNet
            // like the other JSON calls. Its userid parameter shadows the static field, so the
            // body carries the passed id, while token is still the static session token.
            LNet.getInstance()
                    .post(new JSONObject()
                            .put("description", description)
                            .put("userid", userid)
                            .put("image", image)
                            .put("classid", classid)
                            .put("token", token)
                        , WENetConfig.UPLOAD_CLASS_IMG, getCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传课程方案
     * @param userid
     * @param classid
     * @param status ing代表上传课程方案，over代表完成课程验收（老师权限）
     * @param getCallback
     */
    public static void changeClassStatus(int userid,int classid,String status,LNetCallback getCallback){
        try {
            // The userid parameter shadows the static field here too. CHANGE_CLASS_STATUS holds
            // the same path as CLASS_CHANGE_STATUS_QUESTION, so this method and allowQuestion
            // reach one endpoint with different body fields.
            LNet.getInstance()
                    .post(new JSONObject()
                            .put("status",status)
                            .put("userid",userid)
                            .put("classid",classid)
                            .put("token",token)
                        ,WENetConfig.CHANGE_CLASS_STATUS,getCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Bitmap overload: it builds the URL from HOST_NAME and sends a multipart POST itself instead
     * of using LNet.post, and JSONException from building the body reaches the caller rather than
     * being swallowed. Its first int is sent as ltype, not as a user id as in the other overload.
     */
    public static void uploadClassImg(int ltype, int classid, String desc, Bitmap bitmap, LNetCallback callback) throws JSONException {
        String url = WENetConfig.HOST_NAME + WENetConfig.UPLOAD_CLASS_IMG;

        // The byte array from this stream becomes the file part, and its size is given as that
        // part's length.
        ByteArrayOutputStream byteArrayOutputStream = Utils.bitmapTobyte(bitmap, null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();

        // LNet computes the signature from the current userid as a string and this endpoint path;
        // it is carried inside the data JSON rather than as a separate field.
        String sign = LNet.getInstance().makeSign(String.valueOf(userid), WENetConfig.UPLOAD_CLASS_IMG);
        // body里面的参数全部使用字符串提交
        JSONObject body = new JSONObject();
        body.put("__userid", String.valueOf(userid));
        body.put("token", token);
        body.put("description", desc);
        body.put("classid", classid);
        body.put("userid", userid);
        body.put("sign", sign);//服务器验证方法里面的sign
        body.put("ltype", ltype);
        // The JSON goes as a single form field named data beside the binary image part, not as the
        // raw request body.
        requestParams.addBodyParameter("data", body.toString());
        requestParams.addBodyParameter("image", new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), byteArrayOutputStream.size());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // On success BitmapUtil.clearMemoryCache is called with no key before the caller
                // is notified.
                Log.d(TAG, "上传成功" + responseInfo.result);
                BitmapUtil.clearMemoryCache();
                try {
                    // The raw response text is wrapped in a new LRsp for the caller.
                    callback.doAction(new LRsp(responseInfo.result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d(TAG, "上传失败" + s);
                try {
                    // On failure the caller is still called back, with an LRsp from the
                    // no-argument constructor and no response text.
                    callback.doAction(new LRsp());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Same multipart flow as the Bitmap class upload, but to UPLOAD_HEAD, with the file part named
     * head and only the session fields and sign in data.
     */
    public static void uploadHead(Bitmap bitmap, LNetCallback callback) throws JSONException {
        String url = WENetConfig.HOST_NAME + WENetConfig.UPLOAD_HEAD;

        ByteArrayOutputStream byteArrayOutputStream = Utils.bitmapTobyte(bitmap, null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();

        String sign = LNet.getInstance().makeSign(String.valueOf(userid), WENetConfig.UPLOAD_HEAD);
        // body里面的参数全部使用字符串提交
        JSONObject body = new JSONObject();
        body.put("__userid", String.valueOf(userid));
        body.put("token", token);
        body.put("userid", userid);
        body.put("sign", sign);//服务器验证方法里面的sign
        requestParams.addBodyParameter("data", body.toString());
        requestParams.addBodyParameter("head", new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), byteArrayOutputStream.size());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(TAG, "头像上传成功" + responseInfo.result);
                // Only the cache entry keyed by the user's id string is cleared here, whereas the
                // class image upload calls clearMemoryCache with no key.
                BitmapUtil.clearMemoryCache(String.valueOf(userid));
                try {
                    callback.doAction(new LRsp(responseInfo.result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d(TAG, "头像上传失败" + s);
                try {
                    callback.doAction(new LRsp());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 参与课程调查的标签选择/取消选择
     *
     * @param ltype    0表示 取消该课程调查标签的选择，1表示该课程调查标签的选择
     * @param classid  所选/取消所选的课程的 id
     * @param content  调查内容，类似于今天上课好否这样的内容（下同）
     * @param tagid    所选择标签的id，若ltype为1，则无效（下同）
     * @param callback
     */
    public static void classTagInter(int ltype, Integer classid, String content, Integer tagid, LNetCallback callback) {
        try {
            // When ltype is 1 tagid is sent as 0; otherwise the given tagid goes out, and a null
            // tagid removes the key.
            LNet.getInstance().post(new JSONObject().put("ltype", ltype).put("content", content).put("userid", userid)
                    .put("tagid", ltype == 1 ? 0 : tagid).put("classid", classid).put("token", token), WENetConfig.CLASS_TAG_INTER, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 给某个课程发送问题请求，需要老师批准
     *
     * @param classid  课程的id
     * @param callback
     */
    public static void requestQuestion(Integer classid, LNetCallback callback) {
        try {
            // This catch takes any Exception, so a failure thrown from LNet's post is also printed
            // and swallowed, not only JSON errors.
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("classid", classid)
                    .put("token", token), WENetConfig.CLASS_REQUEST_QUESTION, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 学生进入/退出某课程
     *
     * @param ltype    0表示退出课程，1表示进入课程
     * @param classid
     * @param callback
     */
    public static void classEnter(int ltype, int classid, LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("classid", classid).put("userid", userid)
                    .put("ltype", ltype).put("token", token), WENetConfig.CLASS_ENTER, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 老师同意学生请求问题，
     * 助讲开始讲课，课程结束
     *
     * @param classid      课程id
     * @param status       课程状态， 取值有四种，RD：未开始,SUB：提交课程，待老师审核,QUE:老师控制的状态，OVER课程结束
     * @param sub_status   课程子状态，暂定：1表示老师同意接受该学生提出的问题，2表示进入静音状态（助手讲课），3表示助手结束讲课，恢复成1
     * @param number
     * @param callback
     */
    public static void allowQuestion(Integer classid, String status, Integer sub_status, Integer number, LNetCallback callback) {
        try {
            // status and sub_status are passed through unchecked; a null sub_status or number
            // leaves that key out. Like requestQuestion, any exception is caught here.
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("classid", classid).put("status", status).put("sub_status", sub_status)
                    .put("number", number).put("token", token), WENetConfig.CLASS_CHANGE_STATUS_QUESTION, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 老师发布问题
     *
     * @param qid         问题id
     * @param content     问题题目
     * @param description 问题内容
     * @param callback
     */
    public static void createQuestion(Integer qid, String content, String description, LNetCallback callback) {
        try {
            // Names shift on the way out: content is sent as title and description is sent as
            // content.
            LNet.getInstance().post(new JSONObject().put("title", content).put("content", description)
                    .put("qid", qid).put("userid", userid).put("token", token), WENetConfig.QUE_ANSWER, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存点阵笔上报的某个想要提交给服务器的值
     *
     * @param key      key-value形式的key
     * @param value    key-value形式的value
     * @param callback
     */
    public static void saveValueByKey(String key, String value, LNetCallback callback) {
        try {
            // key and value are sent as plain strings; a null value removes that key from the
            // body.
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("key", key)
                    .put("value", value).put("token", token), WENetConfig.KEY_VALUE_SAVE, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 邀请老师加入课程小组
     *
     * @param teacherid
     * @param qid      问题ID
     * @param callback
     */
    public static void invateTeacher(int teacherid, int qid, LNetCallback callback) {
        try {
            // teacherid is sent under the key iuid, alongside the question id.
            LNet.getInstance().post(new JSONObject().put("iuid", teacherid).put("qid", qid)
                    .put("userid", userid).put("token", token), WENetConfig.QUE_INVITE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取点阵笔上报的某个想要提交给服务器的值
     *
     * @param key
     * @param callback
     */
    public static void getValueByKey(String key, LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("key", key)
                    .put("token", token), WENetConfig.KEY_VALUE_GET, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 消息广场
     *
     * @param ltype 0表示当前最新的相关消息，1表示第二天的相关消息，2表示第三天的相关消息
     * @param callback
     */
    public static void msgSquare(int ltype, LNetCallback callback) {
        try {
            // ltype is sent as an int, so it is always present even when 0.
            LNet.getInstance().post(new JSONObject().put("ltype", ltype).put("userid", userid)
                    .put("token", token), WENetConfig.MSG_SQUARE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 问题广场
     *
     * @param a        从第几个开始找
     * @param b        找几个
     * @param ltype    0表示最新问题列表，1准备讨论车厢列表，2我的期望车厢列表，3我的讨论车厢列表
     * @param callback
     */
    public static void questionSquare(Integer a, Integer b, int ltype, LNetCallback callback) {
        try {
            // clen is fixed at 100. a and b are the start index and count, so a=0, b=20 asks for
            // the first twenty entries.
            LNet.getInstance().post(new JSONObject().put("a", a).put("b", b).put("ltype", ltype).put("clen", 100)
                    .put("userid", userid).put("token", token), WENetConfig.QUESTION_SQUARE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 问题搜索
     *
     * @param a
     * @param b
     * @param question_type null为全部，0曾经的学生标签，1曾经的老师标签，2自己提问的，3我的搜索，
     * @param question_tag  标签
     * @param callback
     */
    public static void questionSearch(int a, int b, String question_type, String question_tag, LNetCallback callback) {
        try {
            // Reuses the QUESTION_SQUARE path with ltype fixed at 4 and clen 100, sending type and
            // tag as key1 and key2; a null question_type removes key1, which its documentation
            // uses to mean all types.
            LNet.getInstance().post(new JSONObject().put("ltype", 4).put("clen", 100).put("a", a).put("b", b).put("key1", question_type).put("key2", question_tag).put("userid", userid).put("token", token), WENetConfig.QUESTION_SQUARE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 回复同意的老师
     *
     * @param qid      回复关联的问题id
     * @param aid      回复id
     * @param content  回复内容
     * @param callback
     */
    public static void answerQuestion(Integer qid, Integer aid, String content, LNetCallback callback) {
        try {
            // qid ties the reply to its question and aid names the reply itself; both are Integer,
            // so a null removes that key.
            LNet.getInstance().post(new JSONObject().put("qid", qid).put("aid", aid).put("content", content)
                    .put("userid", userid).put("token", token), WENetConfig.ANSWER_QUESTION, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 问题具体信息
     *
     * @param qid      问题id
     * @param callback
     */
    public static void questionDetail(Integer qid, LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("qid", qid)
                    .put("userid", userid).put("token", token), WENetConfig.QUESTION_DETAIL, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 点赞问题列表/点赞问题评论等
     *
     * @param ltype    0表示问题列表的点赞数增加，1表示问题列表的点赞数减少，2表示回复评论的点赞数增加，3回复评论的点赞数减少
     * @param qid
     * @param callback
     */
    public static void questionLike(int ltype, int qid, LNetCallback callback) {
        try {
            // ltype picks raise or lower on a question or on a reply, as listed above; the same
            // qid key carries the id in every case.
            LNet.getInstance().post(new JSONObject().put("ltype", ltype).put("qid", qid)
                    .put("userid", userid).put("token", token), WENetConfig.QUESTION_LIKE, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 老师列表
     * @param a
     * @param b
     */
    public static void getTeachersList(Integer a,Integer b,LNetCallback callback){
        Log.d(TAG,"参数："+a+","+b);
        try {
            // a and b are Integer, so a null page start or size is left out of the body.
            LNet.getInstance().post(new JSONObject().put("a",a).put("b",b).put("userid",userid)
            .put("token",token),WENetConfig.TEACHER_LIST, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取全局相关的配置信息，服务器定期推送
     *
     * @param callback
     */
    public static void getConfig(LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("token", token), WENetConfig.COMMON_CONFIG, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's own id goes under sid rather than userid. bean uses put(String, double), which
     * throws JSONException for NaN or infinite values, so nothing is sent and the callback never
     * fires.
     */
    public static void give(long tid, float bean, LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("tid", tid).put("bean", bean).put("sid", userid).put("token", token), WENetConfig.GIVE_BEAN, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取课程里面的同学列表信息
     * @param classId
     * @param a
     * @param b
     * @param callback
     */
    public static void getStudents(int classId, Integer a, Integer b, LNetCallback callback) {
        try {
            // classId is an int and always present; a and b page the list and drop out when null.
            LNet.getInstance().post(new JSONObject().put("classid", classId).put("a", a).put("b", b).put("userid", userid).put("token", token), WENetConfig.GET_STUDENTS, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 心跳保险接口
     * @param callback
     */
    public static void heartBeat(LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("userid", userid).put("token", token), WENetConfig.HEART_BEAT, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 增加留言
     * @param content
     * @param classId
     * @param star
     * @param callback
     */
    public static void makeComment(String content, int classId,int star, LNetCallback callback) {
        try {
            // star is sent as a plain int next to the comment text and class id.
            LNet.getInstance().post(new JSONObject().put("classid", classId).put("content", content).put("star",star).put("userid", userid).put("token", token), WENetConfig.MAKE_COMMENT, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 分页获取留言列表
     * @param classid
     * @param a
     * @param b
     * @param callback
     */
    public static void getCommentList(int classid, Integer a, Integer b, LNetCallback callback) {
        try {
            LNet.getInstance().post(new JSONObject().put("classid", classid).put("a", a).put("b", b).put("userid", userid).put("token", token), WENetConfig.GET_COMMENT_LIST, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改用户个人信息
     * @param nickname
     * @param gender
     * @param address
     * @param callback
     */
    public static void modifyMySelf(String nickname, Integer gender, String address, LNetCallback callback) {
        try {
            // A null gender or address omits that field instead of sending an empty value.
            LNet.getInstance().post(new JSONObject().put("nickname", nickname).put("gender", gender).put("address", address).put("userid", userid).put("token", token), WENetConfig.MODIFY_MY_SELF, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 讨论组增删查改
     * @param ltype
     * @param tid
     * @param title 项目名
     * @param address 范围
     * @param description 要求目标
     * @param keyword 关键字
     * @param callback
     */
    public static void discussionGroup(int ltype, Integer tid, String title, String address, String description, String keyword, LNetCallback callback) {
        try {
            // title is sent under the key name; ltype chooses among the add, delete, query and
            // change operations.
            LNet.getInstance().post(new JSONObject().put("ltype", ltype).put("tid", tid).put("name", title).put("address", address).put("description", description).put("keyword", keyword).put("userid", userid).put("token", token), WENetConfig.DISCUSION_GROUP, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareQuestion(int qid,LNetCallback callback){
        try {
            // Sends only the question id plus the session fields.
            LNet.getInstance().post(new JSONObject().put("qid",qid).put("userid",userid).put("token",token),WENetConfig.SHARE_QUESTION,callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Sends signed JSON form posts on new threads and hands the results back to callbacks through one
 * Handler owned by a lazily built singleton. init must set the host before post, because the host
 * is prefixed to every url. post stamps the user id and a signature into the params, and a worker
 * thread then performs the request. On that thread, afterPost captures the token and user id from
 * successful login or register replies for use by later requests. The Handler then runs the shared
 * error callbacks and the request's own callback on the thread it was created on.
 */
package com.evvozo.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.evvozo.util.LogUtil;
import com.evvozo.util.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络处理类。
 * <p>本类的所有网络请求为异步调用。
 * <p>本类所有网络请求默认会自动在处理事件中处理相关事件，比如获取token，userid等。
 * <p>在每个网络请求之前会自动加上__userid和sign字段。
 */
public class LNet {
	private volatile static LNet instance = null;

	private static String TAG = "LNet";

	/**
	 * Created in the constructor. The no-argument Handler binds to the Looper of the thread that
	 * first calls getInstance, so that thread must have a Looper.
	 */
	private static Handler netHandler = null;

	/**
	 * LRsp keeps CSC_SEND_ERROR (-1) when a reply cannot be parsed; CSC_SUCCESS is the only code
	 * that skips commonCodeError.
	 */
	public static int CSC_SEND_ERROR = -1;
	public static int CSC_SUCCESS = 1;

	// (服务异常)系统错误
	public static int S_SERVER_ERROR = 2;

	// (登录状态失效或未登录)请重新登录
	public static int S_TOKEN_ERROR = 3;

	// (功能未实现，如保留类/方法)httpd端实现中
	public static int S_NOT_IMPLEMENT = 10;

	// 缺少必要参数或者参数有误
	public static int S_ARGS_ERROR = 11;

	// 该手机号已注册
	public static int S_PHONE_EXIST = 12;

	// 验证码错误或已失效
	public static int S_PHV_CODE_ERROR = 13;

	// 用户不存在
	public static int S_USER_NOT_EXIST = 10001;

	// 密码不正确
	public static int S_PASSWORD_ERROR = 10002;

	// 课堂不存在
	public static int S_CLASS_NOT_EXIST = 10003;

	// 邀请SDK失败
	public static int S_RLU_SDK_ERROR = 10004;

	// 不是课堂成员
	public static int S_USER_ERROR = 10005;

	// 课堂状态不允许
	public static int S_CLASS_STATUS_ERROR = 10006;

	// 角色不合法
	public static int S_USER_ROLE_ERROR = 10007;

	// 学生已经提交过
	public static int S_USER_ALREADY_SUBMIT = 10008;

	// 用户没有提交
	public static int S_USER_NOT_SUBMIT = 10009;

	// 灵币不足
	public static int S_USER_WBEAN_NOT_ENOUGH = 20001;

	// 邀请码已经被使用
	public static int S_USER_INVITE_USED = 20002;

	// 邀请码不存在
	public static int S_USER_INVITE_NOT_EXIST = 20003;

	// 仅限在发布和结束阶段评论
	public static int S_CLASS_COMMENT_ONLY = 10100;

	// 消息不存在
	public static int S_NO_SUCH_MSG = 30001;

	@SuppressLint("HandlerLeak")
	private LNet() {
		netHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// For a parsed reply, commonCodeError runs first for any code other than 1,
					// and then the request's own callback runs, both on the Handler's thread.
					case RSP:
						HandlerOBJ obj = (HandlerOBJ) msg.obj;
						LogUtil.d(TAG, "rsp content = "
								+ obj.getRsp().getRoot());
						if (obj.getRsp().getCode() != CSC_SUCCESS
								&& commonCodeError != null) {
							commonCodeError.doAction(obj.getRsp());
						}
						obj.getCb().doAction(obj.getRsp());
						break;
					// Network failures never reach the request's callback; only commonNetError
					// runs, and it receives an empty LRsp whose code is -1 and whose root is null.
					case NET_ERROR:
						if (commonNetError != null) {
							commonNetError.doAction(new LRsp());
						}
						break;
					}
				} catch (Exception e) {
					// An exception thrown by a callback is caught and printed here, so it does not
					// propagate out of handleMessage.
					e.printStackTrace();
				}
			};
		};
	}

	/**
	 * 初始化
	 * @param key 密钥
	 * @param hostname 服务器地址
	 */
	public void init(String key, String hostname) {
		this.serverKey = key;
		this.hostname = hostname;
	}

	/**
	 * 获取供使用的实例对象
	 * @return 本网络类实例
	 */
	public static LNet getInstance() {
		// Double-checked locking on the volatile field ensures that only one instance, and so only
		// one Handler, is created.
		if (instance == null) {
			synchronized (LNet.class) {
				if (instance == null) {
					instance = new LNet();
				}
			}
		}
		return instance;
	}

	private void beforePost(JSONObject params, String fullurl) {

	}

	/**
	 * Runs on the worker thread before the reply is posted, so token and userid are already set
	 * when callbacks see a login or register reply. The word must appear after the url's first
	 * character. A missing info.id leaves userid unchanged, even though token has already been
	 * overwritten.
	 */
	private void afterPost(LRsp rsp) {
		if (rsp.getCode() == CSC_SUCCESS
				&& (rsp.getUrl().indexOf("register") > 0 || rsp.getUrl()
						.indexOf("login") > 0)) {
			token = Tools.getJsonString(rsp.getRoot(), "token");
			LogUtil.d("token inject");
			try {
				userid = rsp.getRoot().getJSONObject("info").getLong("id");
				LogUtil.d("userid inject , userid =" + userid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 进行数据提交。<p>
	 * 该提交操作为异步调用，也就是提交后会另开一条线程进行提交而不阻塞当前线程
	 * @param params
	 * @param url
	 * @param cb
	 */
	public void post(final JSONObject params, final String url,
			final LNetCallback cb) {
		try {
			// Until a login or register reply sets userid, the literal string __userid is sent and
			// signed as the user id. The caller's params object is changed in place and gains both
			// keys.
			String uid = userid == null ? "__userid" : userid.toString();
			params.put("__userid", uid);
			params.put("sign", makeSign(uid, url));
		} catch (JSONException e1) {
			Message msg = Message.obtain();
			msg.what = NET_ERROR;
			netHandler.sendMessage(msg);
			e1.printStackTrace();
			return;
		}

		beforePost(params, url);

		new Thread() {
			public void run() {
				try {
					// The whole JSON object travels as one url-encoded form field named data.
					HttpPost post = new HttpPost(hostname + url);
					post.setHeader("ContentType",
							"application/x-www-form-urlencoded;charset=UTF-8");

					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("data", params
							.toString()));
					post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse rsp = httpclient.execute(post);
					BufferedReader in = new BufferedReader(
							new InputStreamReader(rsp.getEntity().getContent()));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					// readLine drops line breaks, so a multi-line body is joined into one line
					// before it is parsed.
					while ((line = in.readLine()) != null) {
						buffer.append(line);
					}

					// Only statuses 200 through 207 are parsed; any other status, a redirect
					// included, becomes NET_ERROR without calling cb.
					if (rsp.getStatusLine().getStatusCode() >= 200
							&& rsp.getStatusLine().getStatusCode() <= 207) {
						LRsp lrsp = new LRsp(buffer.toString());
						lrsp.setUrl(url);
						afterPost(lrsp);
						Message msg = Message.obtain();
						msg.what = RSP;
						msg.obj = new HandlerOBJ(lrsp, cb);
						netHandler.sendMessage(msg);
					} else {
						LogUtil.d(TAG, buffer.toString());
						LogUtil.d(TAG, "status code = "
								+ rsp.getStatusLine().getStatusCode());
						Message msg = Message.obtain();
						msg.what = NET_ERROR;
						netHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = NET_ERROR;
					netHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	private static final int RSP = 0x01;
	private static final int NET_ERROR = 0x02;

	private String serverKey = null;
	private String hostname = null;

	public Long userid = null;
	public String token = null;

	/**
	 * 制作签名结果
	 * @param uid
	 * @param fullurl
	 * @return
	 */
	public String makeSign(String uid, String fullurl) {
		// Hashes the user id, a fixed segment between bars, and the url as passed to post, without
		// the hostname.
		return md5(uid + "|YOUR_SIGN_SECRET|" + fullurl);
	}

	/**
	 * md5 32位加密处理
	 * @param str
	 * @return
	 */
	public String md5(String str) {
		// Returns an empty string if MD5 is unavailable; otherwise it returns a 32-character
		// lowercase hex digest.
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is cast to a byte, keeping only its low 8 bits; for ASCII input this equals
		// the ASCII bytes.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = (md5Bytes[i]) & 0xff;
			// Pads small bytes, so 0x0a becomes 0a, which keeps two hex digits per byte for the 16
			// digest bytes.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	private LNetCallback commonCodeError = null;

	/**
	 * 返回码非成功时统一调用的回调
	 * @return
	 */
	public LNetCallback getCommonCodeError() {
		return commonCodeError;
	}

	/** 
	 * 设置返回码非成功时统一调用的回调
	 * @param commonCodeError
	 */
	public void setCommonCodeError(LNetCallback commonCodeError) {
		this.commonCodeError = commonCodeError;
	}

	/**
	 * Called on the Handler's thread for every failed post, with an empty LRsp.
	 */
	private LNetCallback commonNetError = null;

	public LNetCallback getCommonNetError() {
		return commonNetError;
	}

	public void setCommonNetError(LNetCallback commonNetError) {
		this.commonNetError = commonNetError;
	}

}

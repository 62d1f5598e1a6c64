/*
 * Process-wide helper built as a lazily created singleton whose static fields hold the app
 * Context, the running MyService and the cached speaker-or-earpiece play status. setContext must
 * run before any method that reads the context. The dispatch methods broadcast only after
 * MyService has registered itself through setmService, and otherwise do nothing. init loads the
 * saved play status, which setPlayVoiceStatus changes and persists. The rest launches the
 * classroom chat, image preview and file viewer screens and wraps clipboard, vibrator and
 * debuggable-flag queries.
 */
package com.evvozo.core;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;

import com.evvozo.angleclass.R;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.classroom.ClassroomChatFragment;
import com.evvozo.ui.classroom.ImagePreviewActivity;
import com.evvozo.util.LogUtil;
import com.evvozo.util.PreferenceSettings;
import com.evvozo.util.PreferencesHelper;
import com.evvozo.util.ToastUtil;
import com.evvozo.util.mimetypes.MimeTypesTools;
import com.evvozo.yuntongxun.ViewImageInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

public class AppManage {
	public static final String TAG = AppManage.class.getSimpleName();

	public static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

	private static Context context; // 上下文

	private static MyService mService = null;

	private static boolean mPlayStatus = true;

	private static AppManage instance;

	/**
	 * The first null check runs without a lock; synInstance checks again under the class lock, so
	 * concurrent first callers share one object.
	 */
	public static AppManage getInstance() {
		if (instance == null) {
			instance = synInstance();
		}
		return instance;
	}

	private static synchronized AppManage synInstance() {
		if (instance == null) {
			instance = new AppManage();
		}
		return instance;
	}

	private AppManage() {
	}

	public void init() {
		// Reloads into the static cache the play status that setPlayVoiceStatus saved earlier.
		mPlayStatus = (Boolean)PreferencesHelper
				.getPreferenceValue(PreferenceSettings.SETTINGS_PLAY_STATUS);
	}
	
	public void setContext(Context ctx) {
		context = ctx;
	}

	/** * 获取应用程序上下文Context */
	public static Context getContext() {
		// With no context set, the JUnit assertion throws AssertionFailedError, so callers never
		// receive null here.
		if (context == null) {
			Assert.assertNotNull(context);
		}
		return context;
	}

	/**
	 * 发送广播
	 * 
	 * @param action
	 */
	public static void dispatch(String action) {
		// Broadcasts are sent through the registered MyService; before it registers, or after its
		// onDestroy, the call is silently dropped.
		if (mService != null && action != null) {
			Intent intent = new Intent(action);
			mService.sendBroadcast(intent);
		}
	}

	/**
	 * 下发广播
	 * 
	 * @param action
	 * @param intent
	 */
	public static void dispatch(String action, Intent intent) {
		// The given intent is sent as it is; action only acts as the guard and as the fallback
		// when intent is null.
		if (mService != null && action != null) {
			if (intent == null) {
				dispatch(action);
				return;
			}
			mService.sendBroadcast(intent);
		}
	}

	public static void dispatch(Intent intent) {
		if (mService != null) {
			mService.sendBroadcast(intent);
		}
	}

	/**
	 * 下发广播，增加多个参数
	 * 
	 * @param action
	 * @param datas
	 */
	public static void dispatch(String action, String[] datas) {
		// Each string becomes an extra keyed by its index: datas {"a","b"} yields extras "0"->"a"
		// and "1"->"b". A null or empty array falls back to a plain action broadcast.
		if (action != null) {
			if (datas == null || datas.length == 0) {
				dispatch(action);
				return;
			}
			if (mService != null) {
				Intent intent = new Intent(action);
				if (datas != null && datas.length > 0) {
					for (int i = 0; i < datas.length; i++) {
						intent.putExtra("" + i, datas[i]);
					}
				}
				mService.sendBroadcast(intent);
			}
		}
	}

	public void setmService(MyService service) {
		mService = service;
	}

	public MyService getmService() {
		return mService;
	}

	/**
	 * CLEAR_TOP means that if a ClassroomActivity is already in the task, the activities above it
	 * are finished. course must not be null.
	 */
	public static void startChattingAction(Context ctx, CourseInfo course) {
		Intent intent = new Intent(ctx, ClassroomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ClassroomChatFragment.CHAT_TYPE, ClassroomChatFragment.CHAT_TYPE_COURSE);
		intent.putExtra(ClassroomChatFragment.CHAT_ID, course.id);
		ctx.startActivity(intent);
	}

	public static void startChattingAction(Context ctx, GroupInfo group) {
		Intent intent = new Intent(ctx, ClassroomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ClassroomChatFragment.CHAT_TYPE, ClassroomChatFragment.CHAT_TYPE_GROUP);
		intent.putExtra(ClassroomChatFragment.CHAT_ID, group.id);
		ctx.startActivity(intent);
	}

	/**
	 * Reads the static context directly, so setContext must have been called.
	 */
	public static synchronized void vibrate(long milliseconds) {
		Vibrator mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (mVibrator != null) {
			mVibrator.vibrate(milliseconds);
		}
	}

	/**
	 * Only the picture URL at curpostion is passed on; the index must be within imgInfos or get
	 * throws.
	 */
	public static void startChattingImageViewAction(Context ctx,
			int curpostion, ArrayList<ViewImageInfo> imgInfos) {
		Intent intent = new Intent(ctx, ImagePreviewActivity.class);
		intent.putExtra(ImagePreviewActivity.EXTRA_IMAGE_PATH, imgInfos.get(curpostion).getPicUrl());
		ctx.startActivity(intent);
	}

	/**
	 * 打开文件
	 * 
	 * @param context
	 * @param path
	 */
	public static void doViewFilePrevieIntent(Context context, String path) {
		// NEW_TASK lets a non-Activity context start the viewer. Any failure, such as no app
		// handling the MIME type, is logged and swallowed.
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String mimeType = MimeTypesTools.getMimeType(context, path);
			File file = new File(path);
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LogUtil.getLogUtilsTag(AppManage.class),"do view file error "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * true routes audio to the speaker; false turns the speaker off, routes to the earpiece and
	 * switches to in-call mode. Either way the choice is saved and cached for getPlayStatus.
	 */
	public static void setPlayVoiceStatus(boolean status) {
		if (context == null) {
			return;
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The earpiece branch sets the volume keys' stream only when an Activity was passed to
		// setContext; the application context has no window to set it on.
		if (status) {
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setRouting(AudioManager.MODE_NORMAL,
					AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			if (context instanceof Activity) {
				((Activity) context)
						.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		PreferencesHelper.savePreference(
				PreferenceSettings.SETTINGS_PLAY_STATUS, status, true);

		mPlayStatus = status;
	}

	public static boolean getPlayStatus() {
		return mPlayStatus;
	}

	/**
	 * 剪切板
	 * 
	 * @param info
	 */
	public static void setTextPlate(String info) {
		// Copies the trimmed text and shows a toast; exceptions such as an unset context are
		// printed and ignored.
		if (info != null) {
			try {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(info.trim());

				ToastUtil.showMessage(R.string.copy_right);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取剪切板值
	 */
	public static String getTextPlate() {
		// Returns null when anything fails, including an empty clipboard, whose getText is null.
		String data = null;
		try {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			data = clipboard.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 是否是调试模式
	 * 
	 * @return
	 */
	public static boolean isApkDebugable() {
		// Reads the running app's FLAG_DEBUGGABLE bit; an unset context ends in the catch and
		// yields false.
		try {
			ApplicationInfo info= context.getApplicationInfo();
		    return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
		} catch (Exception e) {
			
		}
		return false;
	}
}

/*
 * Binds an image message row, aligned left. The local picture is decoded in two passes: first only
 * its bounds, then at a power-of-two sample size chosen from the ImageView's layout width. Tapping
 * the bubble is tagged TAG_IMAGE.
 */
package com.evvozo.ui.classroom.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evvozo.angleclass.R;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.BaseHolder;
import com.evvozo.ui.classroom.holder.ViewHolderTag;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

/**
 * 图片消息行，气泡靠左；显示本地图片的缩略图，点击查看大图
 */
public class ImageRxRow extends BaseChattingRow {

	public ImageRxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_image, Gravity.LEFT);
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		ECFileMessageBody body = (ECFileMessageBody) msg.mECMessage.getBody();
		ImageView imageView = (ImageView) baseHolder.getChattingContent();
		// This is the layout width in pixels. A MATCH_PARENT or WRAP_CONTENT width is negative,
		// and then decodeThumbnail does no scaling.
		int size = imageView.getLayoutParams().width;
		// A null bitmap clears the ImageView, so a recycled row does not keep the previous
		// message's picture.
		imageView.setImageBitmap(decodeThumbnail(body.getLocalUrl(), size));
		setContentClick(context, baseHolder, msg, position, ViewHolderTag.TAG_IMAGE);
	}

	/**
	 * Decodes the picture scaled down by a power of two to about size pixels; null when there is
	 * no local file.
	 */
	private static Bitmap decodeThumbnail(String path, int size) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the longer side, halved once more, would still be at least
		// size. Example: 1000x600 with size 200 gives 500, then 250, then 125, so inSampleSize
		// ends at 4 and the result is about 250x150.
		while (size > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		return false;
	}
}

/*
 * Switches the input bar between a text mode and a voice mode. onFinishInflate wires the audio and
 * keyboard buttons to setVoice, which shows or hides five child views and records the mode in
 * voiceFlag, readable through isVoiceFlag.
 */
package com.rensavel.vip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensavel.vip.R;

/**
 * The input bar of the questions screen (custom_facerelativelayout). btn_audio switches to voice
 * input (the hold-to-talk button sendAudio replaces the text field and the send button),
 * btn_keyboard switches back.
 */
public class FaceRelativeLayout extends RelativeLayout {

	public interface DoSendMsg {
		void doSendMsg(String msg);
	}

	private DoSendMsg mDoSendMsg;
	/**
	 * False until btn_audio is first clicked.
	 */
	private boolean voiceFlag = false;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Children exist only once inflation finishes, so the findViewById calls below would find
		// nothing in the constructor.
		super.onFinishInflate();
		findViewById(R.id.btn_audio).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVoice(true);
			}
		});
		findViewById(R.id.btn_keyboard).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVoice(false);
			}
		});
	}

	private void setVoice(boolean voice) {
		voiceFlag = voice;
		// btn_audio and btn_keyboard always take opposite visibilities, so exactly one mode switch
		// shows at a time.
		findViewById(R.id.btn_audio).setVisibility(voice ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_keyboard).setVisibility(voice ? View.VISIBLE : View.GONE);
		findViewById(R.id.sendMsg).setVisibility(voice ? View.GONE : View.VISIBLE);
		findViewById(R.id.sendBtn).setVisibility(voice ? View.GONE : View.VISIBLE);
		findViewById(R.id.sendAudio).setVisibility(voice ? View.VISIBLE : View.GONE);
	}

	public void setDoSendMsgListener(DoSendMsg doSendMsg) {
		mDoSendMsg = doSendMsg;
	}

	public boolean isVoiceFlag() {
		return voiceFlag;
	}
}

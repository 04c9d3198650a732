/*
 * Speaks text through Android TextToSpeech. The constructor starts the engine with this object as
 * its init listener, onInit speaks the optional initial message, and say queues any further text.
 */
package de.pelrira.libs.textToSpeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class Speaker implements TextToSpeech.OnInitListener {
	TextToSpeech tts;
	String initMessage;
	
	public Speaker(Context context,String initMessage) {
		tts = new TextToSpeech(context, this);
		this.initMessage = initMessage;
	}
	
	@Override
	public void onInit(int status) {
	
		if (this.initMessage != null) {
			say( this.initMessage);
		}
	}
	
	public void say(String text) {
		
		// QUEUE_ADD appends to pending speech rather than interrupting it.
		tts.speak(text,
						TextToSpeech.QUEUE_ADD,
						null);
	}
	
	
	public void shutDown() {
		tts.shutdown();
	}
	
}

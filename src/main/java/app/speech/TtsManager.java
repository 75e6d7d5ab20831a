/*
 * Splits text into sentence-like chunks and queues each one on the shared TextToSpeechHelper. Each
 * chunk's utterance id is built from a base id, a marker of fourteen '#' characters and the chunk
 * index, so that engine events can be mapped back. buildChunks clamps the start index and creates
 * one ChunkListener for the whole text. That listener parses the index from engine ids, forwards
 * start, done and error events to a ProgressCallback, and signals all-done when the last chunk's
 * id completes. setLanguage switches the engine locale and sets the static
 * TextToSpeechHelper.initialized flag.
 */
package app.speech;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.media.LanguageUtils;
import callbacks.ProgressCallback;
import app.settings.AppState;
import app.media.GeneralUtils;
import logging.Logger2;
import text.TextBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * the preparation done when voicing
 */
public class TtsManager {
	
	/**
	 * getInstance reads this field without a lock on its first check, which relies on it being
	 * volatile.
	 */
	public static volatile TtsManager instance;
	/**
	 * Captured once, when the manager is constructed.
	 */
	public TextToSpeechHelper engine = TextToSpeechHelper.InstanceHolder.instance;

	/**
	 * Result of buildChunks: the split text, the single listener shared by all chunks, the clamped
	 * start index and the base id.
	 */
	public class SpeechChunks {
		public String[] chunks;
		public UtteranceProgressListener listener;
		public int index;
		public String baseId;

		private SpeechChunks(String[] chunks, UtteranceProgressListener listener, int index, String baseId) {
			this.chunks = chunks;
			this.listener = listener;
			this.index = index;
			this.baseId = baseId;
		}
	}

	/**
	 * utteranceId holds the caller's base id and is what the callback receives; doneId is the full
	 * engine id of the last chunk.
	 */
	public class ChunkListener extends UtteranceProgressListener {
		public ProgressCallback callback;
		public String utteranceId;
		public String doneId;

		/**
		 * the constructor for UtteranceProgressListener
		 * @param callback callback
		 * @param utteranceId utteranceId
		 */
		public ChunkListener(ProgressCallback callback, String utteranceId, String doneId) {
			super();
			this.callback = callback;
			this.utteranceId = utteranceId;
			this.doneId = doneId;
		}

		/**
		 * Reads the number after the last marker; an id with no marker yields 0. A non-numeric
		 * tail throws NumberFormatException.
		 */
		public final int parseChunkIndex(String utteranceId) {
			String marker = "##############";
			int idx = utteranceId.lastIndexOf(marker);
			if (idx < 0) {
				return 0;
			}
			idx = idx + marker.length();
			return Integer.parseInt(utteranceId.substring(idx));
		}

		@Override
		public void onDone(String utteranceId) {
			if (callback != null) {
				int index = parseChunkIndex(utteranceId);

				// Every chunk completion is forwarded with its index. onAllDone follows only when
				// the engine id equals doneId.
				callback.onChunkDone(this.utteranceId, index);
				// if it is done utterance id
				if (utteranceId.equals(this.doneId))
					callback.onAllDone(this.utteranceId);
			}
		}

		@Override
		public void onError(String utteranceId) {
			// Errors are reported with the base id only; the failing chunk index is not passed on.
			if (callback != null) {
				callback.onError(this.utteranceId);
			}
		}

		@Override
		public void onStart(String utteranceId) {
			if (callback != null) {
				int index = parseChunkIndex(utteranceId);

				callback.onChunkStart(this.utteranceId, index);
			}
		}
	}

	public SpeechChunks buildChunks(String text, int index, ProgressCallback callback, String utteranceId) {
		// Splits at commas, the ideographic comma, periods, the ideographic full stop, and
		// question and exclamation marks. It does not split after a digit or after a two- or
		// three-letter capitalised word, so '3.5' and 'Dr.' stay whole. Delimiters are dropped,
		// and trailing empty strings are discarded by split.
		String[] chunks = text.split("(?<!\\b\\p{Lu}\\w{1,2}|\\d)[\\,\\、\\.。\\?\\!]");
		// size is the index of the last chunk; empty text splits into one empty chunk, giving 0.
		int size = chunks.length - 1;
		// index can't be < 0 or > size
		index = (index >= 0) ? index : 0;
		// E.g. index 7 with three chunks is clamped to 2, so only the last chunk is spoken.
		index = (index > size) ? size : index;

		// Must equal the id speak builds for the last chunk, or onAllDone never fires.
		String doneId = utteranceId + "##############" + size;
		ChunkListener listener = new ChunkListener(callback, utteranceId, doneId);
		return new SpeechChunks(chunks, listener, index, utteranceId);
	}

	/**
	 * set the speech locale
	 * @param locale locale
	 */
	public void setLanguage(Locale locale) {
		TextToSpeechHelper helper = engine;
		Objects.toString(locale);
		if (locale == null) {
			locale = LanguageUtils.DEFAULT_LOCALE;
		}
		// Without an engine instance, control skips to the end and the flag is cleared.
		if (helper.tts != null) {
			Locale current = helper.getCurrentLocale();
			Objects.toString(current);
			Objects.toString(locale);
			// the engine already uses this locale
			if (current != null && current.equals(locale)) {
				current.toString();
				TextToSpeechHelper.initialized = true;
				return;
			}
			Objects.toString(locale);
			AppState state = AppState.instance;
			GeneralUtils.dumpList(state.supportedLocales);
			List supportedLocales = state.supportedLocales;
			if (locale != null && supportedLocales != null) {
				supportedLocales.contains(locale.toString());
			}
			// A negative availability (missing data or unsupported language) returns early and
			// leaves the initialized flag unchanged.
			int availability = helper.tts.isLanguageAvailable(locale);
			Objects.toString(locale);
			helper.describeSupportCode(availability);
			if (availability < 0) {
				Objects.toString(locale);
				helper.tts.getDefaultEngine();
				return;
			}
			locale.toString();
			// Any non-zero result is logged; a code without its own case is logged as 'unknown
			// reason with code [n]'.
			int result = helper.tts.setLanguage(locale);
			if (result != 0) {
				String prefix = new StringBuilder("TTS locale ").append(locale.getLanguage()).append("_")
						.append(locale.getCountry()).append(" initialisation failed due to ").toString();
				StringBuilder builder = new StringBuilder(prefix);
				String reason;
				switch (result) {
				case TextToSpeech.ERROR_NOT_INSTALLED_YET:
					reason = "a failure caused by an unfinished download of the voice data";
					break;
				case TextToSpeech.ERROR_INVALID_REQUEST:
					reason = "a failure caused by an invalid request";
					break;
				case TextToSpeech.ERROR_NETWORK_TIMEOUT:
					reason = "a failure caused by network timeout";
					break;
				case TextToSpeech.ERROR_SERVICE:
					reason = "a TTS service failure";
					break;
				case TextToSpeech.LANG_NOT_SUPPORTED:
					reason = "there is no support for the language (or TTS engine is yet not ready)";
					break;
				case TextToSpeech.ERROR:
					reason = "a generic TTS operation failure or because of there is no necessary TTS data";
					break;
				default:
					builder.append("unknown reason with code [");
					builder.append(result);
					reason = "]";
					break;
				}
				Logger2.logError("TTS Helper", builder.append(reason).toString());
			}
			// only missing data or an unsupported language leave the speech disabled
			if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
				helper.getCurrentLocale().toString();
				TextToSpeechHelper.initialized = true;
				return;
			}
			locale.getLanguage();
			locale.getCountry();
		}
		// Reached when there is no engine, or when setLanguage reported missing data or an
		// unsupported language.
		TextToSpeechHelper.initialized = false;
	}
	
	/**
	 * speak
	 * @param text text
	 * @param index index
	 * @param callback callback
	 * @return the number of chunks
	 */
	public int speak(String text, int index, ProgressCallback callback, String utteranceId) {
		// Queues chunks from the clamped start index to the end. It returns the total chunk count,
		// which includes chunks before the start index that were not spoken.
		SpeechChunks chunks = this.buildChunks(text, index, callback, utteranceId);
		for (index = chunks.index; index < chunks.chunks.length; index++) {
			String id = TextBuilder.appendIndexed(new StringBuilder(), chunks.baseId, "##############", index);
			engine.speakQueued(chunks.chunks[index], chunks.listener, id);
		}
		return chunks.chunks.length;
	}

	/**
	 * Creates the instance on the first call; the class lock is taken only while instance is still
	 * null.
	 */
	public static TtsManager getInstance() {
		if (TtsManager.instance == null) {
			synchronized (TtsManager.class) {
				if (TtsManager.instance == null) {
					TtsManager.instance = new TtsManager();
				}
			}
		}
		return TtsManager.instance;
	}

}

package callbacks;

/**
 * Progress of a text spoken in chunks; each method is optional.
 */
public abstract class ProgressCallback {
    public void onChunkStart(String utteranceId, int index) {
    }

    public void onChunkDone(String utteranceId, int index) {
    }

    public void onAllDone(String utteranceId) {
    }

    public void onError(String utteranceId) {
    }
}

package app.speech;

import android.os.AsyncTask;

import java.util.List;

/**
 * The background step returns a list of strings. No other step is overridden here.
 */
public class Task2 extends AsyncTask<Void, Void, List<String>>{


	// Has no implementation; running the task fails.
	protected List<String> doInBackground(Void... params){
		throw new AbstractMethodError();
	}


}

/*
 * Feedback task aimed at the StoreFeedback.aspx page; after the parent's post-execute handling, it
 * thanks the user with a long toast.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.widget.Toast;

public class SendFeedbackTask extends FeedbackTask
{
	public SendFeedbackTask(Context c) 
	{
		super(c, "StoreFeedback.aspx", false);
	}

    @Override
    public void onPostExecute(String result)
    {
        super.onPostExecute(result);

        Toast toast = Toast.makeText(context, "Thanks, feedback successfully sent.", Toast.LENGTH_LONG);
        toast.show();
    }
}

/*
 * Turns an exception into a short toast. The message string is chosen by the exception's type and,
 * for a CustomerException, by its status code.
 */
package cn.ixnevio.android.utils;

import android.content.Context;
import android.widget.Toast;

import cn.ixnevio.android.R;
import cn.ixnevio.android.exception.CustomerException;

import java.net.UnknownHostException;
import java.sql.SQLException;

public class ExceptionUtils {

	public static void handlerException(Exception ie, Context context) {

		String ss = "";
		// CustomerException is tested first. SQLException and UnknownHostException get their own
		// messages, and every other exception, runtime ones included, gets the parser-error
		// message.
		if (ie instanceof CustomerException) {
			// A status code not listed below matches no case, so the message keeps its initial
			// value and the toast is still shown.
			switch (((CustomerException) ie).getStatusCode()) {
			case 10000:
				ss = context.getString(R.string.error_tips_net_connected);
				break;
			case 10001:
				ss = context.getString(R.string.error_tips_net_time_out);
				break;
			case 10006:
				ss = context.getString(R.string.error_tips_fetch_errror);
				break;
			case 10007:
				ss = context.getString(R.string.error_tips_network_isnot_available);
				break;
			case 10008:
				ss = context.getString(R.string.error_tips_server_data_errror);
				break;

			case 400:
				ss = context.getString(R.string.error_tips_400);
				break;
			case 404:
				ss = context.getString(R.string.error_tips_404);
				break;
			case 420:
				ss = context.getString(R.string.error_tips_420);
				break;
			case 500:
				ss = context.getString(R.string.error_tips_500);
				break;
			case 503:
				ss = context.getString(R.string.error_tips_503);
				break;
			}
		} else if (ie instanceof SQLException) {
			ss = context.getString(R.string.error_tips_database_error);
		} else if (ie instanceof UnknownHostException) {
			ss = context.getString(R.string.error_not_found_network);
		} else {
			ss = context.getString(R.string.error_tips_server_data_parser_errror);
		}

		// context supplies both the strings and the toast, so a null context fails before anything
		// is shown.
		Toast.makeText(context, ss, Toast.LENGTH_SHORT).show();

	}

}

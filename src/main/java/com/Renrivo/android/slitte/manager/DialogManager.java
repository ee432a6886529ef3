package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;

/**
 * The app's own dialogs (as opposed to those a page asks for, ChaynsDialogManager): messages with
 * one or two buttons, an input and a list of checkboxes.
 */
public class DialogManager
{
	/**
	 * A message with up to two buttons; a button without text is not shown.
	 */
	public static Dialog show(Activity _activity, String _title, String _message, String _positiveText, View.OnClickListener _positiveListener,
			String _negativeText, View.OnClickListener _negativeListener, boolean _cancelable)
	{
		ChaynsDialog dialog = new ChaynsDialog(_activity);
		dialog.setColorManager(ColorManager.getINSTANCE());
		dialog.setTitle(_title);
		dialog.setMessage(_message);
		dialog.setCancelable(_cancelable);
		if (_positiveText != null)
		{
			dialog.setPositiveButton(_positiveText, _positiveListener);
		}
		if (_negativeText != null)
		{
			dialog.setNegativeButton(_negativeText, _negativeListener);
		}
		dialog.show();
		return dialog;
	}

	public static Dialog showOkDialog(Activity _activity, String _message, View.OnClickListener _okListener, boolean _cancelable)
	{
		return show(_activity, null, _message, _activity.getString(R.string.ok), _okListener, null, null, _cancelable);
	}

	/**
	 * Tells why a permission is needed: the callback gets 1 (ask for it), -1 (don't ask again) or,
	 * when cancelled, 0.
	 */
	public static Dialog showPermissionReasonDialog(Activity _activity, int _message, final IValueCallback<Integer> _callback)
	{
		Dialog dialog = show(_activity, null, _activity.getString(_message), _activity.getString(R.string.ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View _view)
			{
				_callback.callback(1);
			}
		}, _activity.getString(R.string.permission_dialog_never), new View.OnClickListener()
		{
			@Override
			public void onClick(View _view)
			{
				_callback.callback(-1);
			}
		}, true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface _dialog)
			{
				_callback.callback(0);
			}
		});
		return dialog;
	}

	/**
	 * Asks for a text: the callback gets it on OK, else null; with _automaticClose seconds above 0
	 * the dialog closes itself (as cancel) after that time.
	 */
	public static Dialog showInputDialog(Activity _activity, int _title, final IValueCallback<String> _callback, int _automaticClose)
	{
		ChaynsDialogManager.Options options = new ChaynsDialogManager.Options();
		options.setTitle(_activity.getString(_title));
		options.setCancelable(true);
		options.setPositiveButtonText(_activity.getString(R.string.ok));
		options.setNegativeButtonText(_activity.getString(R.string.cancel));
		options.setNegativeCollapseTime(_automaticClose);
		options.setCallback(new IValueCallback<ChaynsDialogManager.DialogResponse>()
		{
			@Override
			public void callback(ChaynsDialogManager.DialogResponse _response)
			{
				_callback.callback(_response.getButtonType() == ShowDialogCall.ButtonTypes.POSITIVE.getValue() ? _response.getText() : null);
			}
		});
		return ChaynsDialogManager.showInputDialog(_activity, options);
	}

	/**
	 * The adapter's checkboxes in a dialog; _listener hears each change and the closing.
	 */
	public static Dialog showComboBoxDialogNew(Activity _activity, DialogCheckBoxAdapter _adapter, final IPushPreferenceChange _listener)
	{
		_adapter.setOnChangeListener(_listener);

		ListView listView = new ListView(_activity);
		listView.setAdapter(_adapter);

		ChaynsDialog dialog = new ChaynsDialog(_activity);
		dialog.setColorManager(ColorManager.getINSTANCE());
		dialog.setView(listView);
		dialog.setPositiveButton(_activity.getString(R.string.ok));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface _dialog)
			{
				_listener.dialogClosed();
			}
		});
		dialog.show();
		return dialog;
	}
}

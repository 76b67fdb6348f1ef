/*
 * Shows four notification items on every resume, each with a button that opens
 * ContactPickerFragment through the shared controller. The screen title is set when the fragment
 * attaches.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import za.co.cyrivel.bookingapp.R;

public class NotificationsFragment extends BaseFragment
{	
	private LinearLayout container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_v = inflater.inflate(R.layout.fragment_notifications, container, false);
			
		return _v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		container = (LinearLayout) _v.findViewById(R.id.container_notifications);
		// The list is cleared first so that repeated resumes do not add another four items each
		// time.
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < 4; i++)
		{
			if (container != null)
			{
				// The item is inflated without a parent and then added to the container below.
				View v = inflater.inflate(R.layout.view_notifcation_item, null);
			
				Button btn = (Button) v.findViewById(R.id.btn_notification_item_notifycontacts);
				btn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						ContactPickerFragment cpf = new ContactPickerFragment();
						cpf.setController(_fragController);
						_fragController.updateContentFragment(cpf, true);
					}
					
				});
				container.addView(v);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// setTitle runs once, on attach, not on each resume.
		setTitle();
	}
}

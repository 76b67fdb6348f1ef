package za.co.cyrivel.bookingapp.interfaces;

import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;

/**
 * Defines methods to allow a class to receive or clear selected user info.
 */

public interface IUserSelectedListener
{
	/**
	 * selectedUserType picks which user slot receives the info; overloads take either type.
	 */
	public void setSelectedUserInfo(int selectedUserType, UserInfoEntity userInfo);
	public void setSelectedUserInfo(int selectedUserType, UserInfo userInfo);
	/**
	 * Resets only the slot named by selectedUserType.
	 */
	public void clearUserInfo(int selectedUserType);
}

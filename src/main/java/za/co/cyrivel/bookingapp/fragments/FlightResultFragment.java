/*
 * An empty BaseFragment subclass with no members of its own.
 */
package za.co.cyrivel.bookingapp.fragments;

public class FlightResultFragment extends BaseFragment
   {



   }

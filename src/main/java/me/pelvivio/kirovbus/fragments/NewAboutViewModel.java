/*
 * A lifecycle ViewModel subclass that declares no state or behaviour of its own.
 */
package me.pelvivio.kirovbus.fragments;

import android.arch.lifecycle.ViewModel;

public class NewAboutViewModel extends ViewModel {
}

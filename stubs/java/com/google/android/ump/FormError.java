// Stand-in for Google's consent SDK (UMP) error; the stand-in form never fails.
package com.google.android.ump;

public class FormError {
}

/*
 * Subclasses GetCaptchaActivity with no members; all behaviour is inherited unchanged.
 */
package belsaria.sender.kyrgyzstan.activity.stub;

import belsaria.sender.freesmsmainapp.activity.stub.GetCaptchaActivity;

public class MegacomKgGetCaptchaActivity extends GetCaptchaActivity {
}

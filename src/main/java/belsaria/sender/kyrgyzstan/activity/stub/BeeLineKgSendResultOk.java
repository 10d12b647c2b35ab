/*
 * Adds nothing to SendResultActivity; every behaviour comes from that parent.
 */
package belsaria.sender.kyrgyzstan.activity.stub;

import belsaria.sender.freesmsmainapp.activity.stub.SendResultActivity;

public class BeeLineKgSendResultOk extends SendResultActivity {
}

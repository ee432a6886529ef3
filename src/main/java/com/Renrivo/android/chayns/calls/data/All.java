/*
 * Combines 23 interfaces into one type with no members of its own, so a single implementing object
 * can serve as every one of those factories at once.
 */
package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BarforceFactory;
import com.Renrivo.android.chayns.calls.factories.BatteryFactory;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.CameraRecorderFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DeviceFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.chayns.calls.factories.FlicFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.SumupPaymentFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

/**
 * An implementer must supply every abstract method of all 23 parents. If two parents declare the
 * same signature with incompatible return types, this interface no longer compiles.
 * PaylevenPaymentCall.IPayleven is nested in a call class, unlike the other parents, which all
 * come from the factories package.
 */
public interface All extends BluetoothFactory, BeaconFactory, UIFactory, DialogFactory, UiActionFactory, AudioFactory, DataFactory, LoginFactory, NFCFactory, TappFactory, QRCodeFactory, OtaFactory, FlicFactory, CameraRecorderFactory, NetworkFactory, GeoLocationFactory, FTLFactory, PaylevenPaymentCall.IPayleven, BatteryFactory, DeviceFactory, SumupPaymentFactory, BarforceFactory, PaymentFactory {
}

/*
 * Lets the user enter static IPv4 settings for one hub network interface and sends them to the
 * hub. A click builds a dialog of four text fields, prefilled from the status this item was
 * created with, and the positive button goes to a ValidateListener holding those fields. startSave
 * runs saveStaticParams on a new thread, which checks each field and normalises the netmask. It
 * then POSTs a Hub.StaticIpParamsRequestBody to the per-network static endpoint. On success or on
 * a failed exchange, it closes the dialog and pops the screen.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.util.AppLog;

import java.io.IOException;

import okhttp3.Response;

final class StaticIpItem extends SettingsItem
{
    final HubNetworkScreen screen;
    /**
     * Status snapshot from when the screen was filled; it is used only to prefill the dialog
     * fields.
     */
    final Hub.NetworkStatusResponse status;

    StaticIpItem(final HubNetworkScreen screen, final Context context, final Hub.NetworkStatusResponse status)
    {
        super(context);
        this.screen = screen;
        this.status = status;
    }

    @Override
    public String getTitleString()
    {
        return screen.getResourceString(R.string.set_static_ip_parameters);
    }

    @Override
    public void onClick(final View view)
    {
        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextInputLayout ip_layout = (TextInputLayout)LayoutInflater.from(getContext()).inflate(R.layout.ip_input_layout, null);
        ip_layout.setHint(screen.getResourceString(R.string.ip_address));
        ip_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(ip_layout);
        final TextInputLayout netmask_layout = (TextInputLayout)LayoutInflater.from(getContext()).inflate(R.layout.ip_input_layout, null);
        netmask_layout.setHint(screen.getResourceString(R.string.netmask));
        netmask_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(netmask_layout);
        try
        {
            org.apache.commons.net.util.SubnetUtils subnetBuilder = new org.apache.commons.net.util.SubnetUtils(status.result.ipaddr + "/" + status.result.netmask);
            final EditText ipEditText = ip_layout.getEditText();
            final org.apache.commons.net.util.SubnetUtils.SubnetInfo info = subnetBuilder.getInfo();
            // formatted host address of the subnet
            ipEditText.setText(info.getAddress());
            netmask_layout.getEditText().setText(subnetBuilder.getInfo().getNetmask());
        }
        catch(Exception e)
        {
            // ignore
        }

        final TextInputLayout gateway_layout = (TextInputLayout)LayoutInflater.from(getContext()).inflate(R.layout.ip_input_layout, null);
        gateway_layout.setHint(screen.getResourceString(R.string.gateway_ip_address));
        gateway_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(gateway_layout);
        if(status.result.gateway != null)
            gateway_layout.getEditText().setText(status.result.gateway);
        final TextInputLayout dns_layout = (TextInputLayout)LayoutInflater.from(getContext()).inflate(R.layout.ip_input_layout, null);
        dns_layout.setHint(screen.getResourceString(R.string.dns_space_separated));
        dns_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(dns_layout);
        // Joins the DNS list with single spaces, the same form the validation in saveStaticParams
        // splits on.
        String dns_servers = "";
        if(status.result.dns != null && !status.result.dns.isEmpty())
        {
            for(int i = 0; i < status.result.dns.size(); i++)
            {
                if(i > 0)
                    dns_servers += " ";

                dns_servers += status.result.dns.get(i);
            }
        }
        dns_layout.getEditText().setText(dns_servers);

        final AnalogDialog.AnalogDialogBuilder builder = new AnalogDialog.AnalogDialogBuilder(getContext());
        builder.title(R.string.static_ip_parameters);
        builder.customView(linearLayout, true);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onNegative(DismissDialogListener.getInstance());
        // With autoDismiss off and cancelling disabled, closing is left to explicit dismiss calls
        // such as those in saveStaticParams. Its validation errors return without dismissing, so
        // the entered values stay for correction.
        builder.autoDismiss(false);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.onPositive(new ValidateListener(this, ip_layout, netmask_layout, gateway_layout, dns_layout));
        builder.onNegative(CancelListener.getInstance());
        builder.show();
    }

    static void dismissDialog(final com.afollestad.materialdialogs.MaterialDialog dialog)
    {
        dialog.dismiss();
    }

    void startSave(final TextInputLayout ipLayout, final TextInputLayout netmaskLayout, final TextInputLayout gatewayLayout, final TextInputLayout dnsLayout, final com.afollestad.materialdialogs.MaterialDialog dialog)
    {
        // Saving sends a network request, which Android does not allow on the main thread, so each
        // call runs it on a new thread.
        new Thread(() -> saveStaticParams(ipLayout, netmaskLayout, gatewayLayout, dnsLayout, dialog)).start();
    }

    void saveStaticParams(final TextInputLayout ipLayout, final TextInputLayout netmaskLayout, final TextInputLayout gatewayLayout, final TextInputLayout dnsLayout, final com.afollestad.materialdialogs.MaterialDialog dialog)
    {
        try
        {
            // The address must be a non-empty dotted IPv4 address. Each failed check here shows a
            // toast and returns with the dialog still open.
            if(ipLayout.getEditText().getText().toString().isEmpty() || !org.apache.commons.validator.routines.InetAddressValidator.getInstance().isValidInet4Address(ipLayout.getEditText().getText().toString()))
            {
                ToastUtils.showToastFromContext(getContext(), R.string.ip_format_incorrect);
                return;
            }
            if(netmaskLayout.getEditText().getText().toString().isEmpty())
            {
                ToastUtils.showToastFromContext(getContext(), R.string.netmask_format_incorrect);
                return;
            }
            String netmask = netmaskLayout.getEditText().getText().toString();
            try
            {
                new org.apache.commons.net.util.SubnetUtils(ipLayout.getEditText().getText().toString(), netmaskLayout.getEditText().getText().toString());
            }
            catch(Exception e)
            {
                // the netmask may also be given as a prefix length
                try
                {
                    final org.apache.commons.net.util.SubnetUtils subnet = new org.apache.commons.net.util.SubnetUtils(ipLayout.getEditText().getText().toString() + "/" + netmaskLayout.getEditText().getText().toString());
                    UiThread.runOnUiThread(() -> showNetmask(netmaskLayout, subnet));
                    netmask = subnet.getInfo().getNetmask();
                }
                catch(Exception e1)
                {
                    ToastUtils.showToastFromContext(getContext(), R.string.netmask_format_incorrect);
                    return;
                }
            }
            // The gateway is optional: an empty field passes, and a non-empty one must be IPv4.
            if(!gatewayLayout.getEditText().getText().toString().isEmpty() && !org.apache.commons.validator.routines.InetAddressValidator.getInstance().isValidInet4Address(gatewayLayout.getEditText().getText().toString()))
            {
                ToastUtils.showToastFromContext(getContext(), R.string.gateway_format_incorrect);
                return;
            }
            // DNS is required, because splitting an empty field yields one empty token, which
            // fails. Servers must be separated by single spaces, since two spaces or a leading
            // space also yield an empty token.
            for(final String dnsServer : dnsLayout.getEditText().getText().toString().split(" "))
            {
                if(dnsServer.isEmpty() || !org.apache.commons.validator.routines.InetAddressValidator.getInstance().isValidInet4Address(dnsServer))
                {
                    ToastUtils.showToastFromContext(getContext(), R.string.ip_format_incorrect);
                    return;
                }
            }

            // Address, gateway and DNS are sent as typed; only the netmask may have been converted
            // above.
            final Hub.StaticIpParamsRequestBody body = new Hub.StaticIpParamsRequestBody(ipLayout.getEditText().getText().toString(), netmask, gatewayLayout.getEditText().getText().toString(), dnsLayout.getEditText().getText().toString());
            try(final Response response = Http.sendRequest("POST", "http://" + screen.hubInfo.address + ":8080/api/network/" + screen.networkName + "/static", body, screen.headers, HubNetworkScreen.httpClient))
            {
                // A null response is folded into the failure branch together with HTTP error
                // codes.
                if(response != null && response.isSuccessful())
                {
                    final String bodyString = Http.readBody(response);
                    AppLog.info(bodyString);
                    if(bodyString == null)
                    {
                        ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
                        UiThread.runOnUiThread(BackPressRunnable.create(screen));
                    }
                    else
                    {
                        final Hub.Response result = GlobalContext.gson.fromJson(bodyString, Hub.Response.class);
                        // On success the dialog closes and the screen is popped. When the hub
                        // reports an error, the message is toasted and the dialog stays open with
                        // the entered values.
                        if(result.success)
                        {
                            dialog.dismiss();
                            ToastUtils.showToastFromContext(getContext(), R.string.success_connection_changed);
                            UiThread.runOnUiThread(BackPressRunnable.create(screen));
                        }
                        else
                        {
                            ToastUtils.showToastText(getContext(), result.error);
                            AppLog.warn("Setting DHCP error: " + result.error);
                        }
                    }
                }
                else
                {
                    // A failed exchange closes the dialog and leaves the screen, unlike a
                    // hub-reported error above.
                    dialog.dismiss();
                    ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
                    UiThread.runOnUiThread(BackPressRunnable.create(screen));
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, including a failed JSON parse, closes the dialog, logs and pops the
            // screen.
            dialog.dismiss();
            ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
            AppLog.warn(e);
            UiThread.runOnUiThread(BackPressRunnable.create(screen));
        }
    }

    static void showNetmask(final TextInputLayout netmaskLayout, final org.apache.commons.net.util.SubnetUtils subnet)
    {
        // Writes the dotted form of the parsed mask. It is posted to the UI thread because its
        // caller runs on a worker thread.
        netmaskLayout.getEditText().setText(subnet.getInfo().getNetmask());
    }

    static void cancelDialog(final com.afollestad.materialdialogs.MaterialDialog dialog)
    {
        dialog.dismiss();
    }

    @Override
    public int getIconResource()
    {
        return R.raw.edit;
    }

    @Override
    public String getSummary()
    {
        return null;
    }
}

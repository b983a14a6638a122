/*
 * Pairs the app with its controllers in two stages. fetchMacAddress reads a controller's MAC, and
 * its signature when one is mapped, and stores the MAC with init state FETCHED. activateApp then
 * registers the stored MACs with the cloud and promotes FETCHED controllers to INITIALIZED. In
 * local mode, or when online activation fails without a token, pairOffline checks each router's
 * MAC against its signature through verifyLicense instead. Failures move FETCHED controllers back
 * to NONE and drop their stored MAC, and a cloud success also rebuilds this config's notification
 * topics and syncs them on a background thread.
 */
package eu.ixmero.app.android.managers;

import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.PairingState;
import eu.ixmero.cloudaccess.api2.Activations;
import eu.ixmero.cloudaccess.api2.AppActivationStatus;
import eu.ixmero.cloudaccess.api2.DeviceType;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.cloud.CloudGateway;
import eu.ixmero.device.advanced.StringGroup;
import eu.ixmero.device2.StringValue;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ClimatixModbusControllerInfo;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.translation.Language;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.util.VerificationCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.collections4.list.UnmodifiableList;
import org.apache.log4j.Level;

public final class PairingManager {
    /**
     * Routers and cloud gateways are read directly. A Modbus client, or any other controller type,
     * gets UNKNOWN_ERROR without the controller being touched; Modbus clients have their own
     * entry, pairModbusClient.
     */
    public static ConfigStatus pairController(final Controller controller) {
        if (controller instanceof ControllerRouter
                || controller instanceof CloudGateway) {
            return fetchMacAddress(controller);
        } else if (controller instanceof ClimatixModbusClient) {
            return ConfigStatus.UNKNOWN_ERROR;
        }

        return ConfigStatus.UNKNOWN_ERROR;
    }

    /**
     * Modbus clients reach their controller through the cloud access point just stored by the
     * setting screen, so the client rereads it before the MAC is fetched.
     */
    public static ConfigStatus pairModbusClient(final ClimatixModbusClient client) {
        client.initialize();
        return fetchMacAddress(client);
    }

    /**
     * Synchronized on the class, so concurrent pairing calls read one controller at a time.
     * Returns OK only when a non-empty MAC was read; that MAC is stored with state FETCHED, which
     * activateApp or pairOffline later promote to INITIALIZED.
     */
    public static synchronized ConfigStatus fetchMacAddress(final Controller controller) {
        // The controller is enabled so the reads below can run, and on every return path of this
        // method it stays paused and enabled.
        controller.setPaused(true);
        controller.setEnabled(true);

        final StringValue macValue = controller.specialDevices.macDevice;
        // With no MAC device in the mapping nothing can be read, so any MAC stored earlier is
        // dropped and the controller is reset to NONE.
        if (macValue == null) {
            AppLog.log(Level.ERROR, "Config does not contain MAC device");
            ConfigUtils.removeMac(controller.getInfo().getUid());
            ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.NONE);
            return ConfigStatus.CONFIG_BROKEN;
        }

        // read MAC address once
        macValue.reportConnectionRecursive(ValueStatus.NONE);
        // The status was just reset to NONE, so the wait loop and the switch below can tell a
        // fresh answer from an earlier one. A value that is still NONE afterwards is reported as
        // UNREACHABLE.
        macValue.refresh(false, false);

        final StringGroup signatureValue = controller.specialDevices.signatureDevice;
        // The signature device is optional. When it is present, it is read together with the MAC
        // so that verifyLicense can later check both.
        if (signatureValue != null) {
            signatureValue.reportConnectionRecursive(ValueStatus.NONE);
            signatureValue.refresh(false, false);
        }

        controller.sendDummyAction();

        // A Modbus client's registers reach the MAC device through their 100 ms batching timer,
        // after the dummy action has returned: the MAC is awaited for two seconds at most.
        for (int i = 0; i < 40 && controller instanceof ClimatixModbusClient
                && macValue.getStringValue().getStatus() == ValueStatus.NONE; i++) {
            // 50,000,000 ns is 50 ms, so 40 turns make the two seconds. For any controller that is
            // not a Modbus client the loop condition fails at once and there is no wait.
            LockSupport.parkNanos(50000000L);
        }

        final StatusValue result = macValue.getStringValue();
        // A result that is not known clears the stored MAC and resets the state to NONE before its
        // status is examined.
        if (!result.isKnown()) {
            ConfigUtils.removeMac(controller.getInfo().getUid());
            ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.NONE);
        }

        switch (result.getStatus()) {
            case KNOWN:
                final String macAddress = (String) result.getValue();

                AppLog.log(Level.INFO, "Climatix MAC fetched successfully");

                // A known but empty value is treated as a wrong mapping. The null or empty value
                // is still written through setMac, while the state goes back to NONE.
                if (macAddress == null || macAddress.isEmpty()) {
                    AppLog.log(Level.ERROR, "Climatix mac address is null or empty");
                    ConfigUtils.setMac(controller.getInfo().getUid(), macAddress);
                    ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.NONE);
                    return ConfigStatus.WRONG_MAPPING;
                }

                ConfigUtils.setMac(controller.getInfo().getUid(), macAddress);
                // FETCHED marks a MAC that has been read but not yet confirmed. activateApp
                // promotes it after a successful cloud activation, and pairOffline promotes it
                // after a valid license check.
                ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.FETCHED);

                return ConfigStatus.OK;

            case UNAUTHORIZED:
                AppLog.log(Level.ERROR, "Wrong Climatix credentials");
                return ConfigStatus.UNAUTHORIZED;

            // NONE here means no answer arrived, which includes a Modbus client that stayed silent
            // through the two-second wait.
            case NONE:
            case UNKNOWN:
            case NO_CONNECTION:
                AppLog.log(Level.ERROR, "Can't check Climatix MAC address");
                return ConfigStatus.UNREACHABLE;

            case NOT_EXISTS:
                AppLog.log(Level.ERROR, "Climatix mapping does not contain MAC member");
                return ConfigStatus.WRONG_MAPPING;

        }

        // Reached only for a status that the switch does not list.
        return ConfigStatus.UNKNOWN_ERROR;
    }

    /**
     * Returns PAIRED or a state naming the failure. Local mode skips the cloud and relies only on
     * the offline license check.
     */
    public static PairingState activateApp(final boolean simpleCloudEnabled) {
        AppLog.log(Level.INFO, "(Re)activating App");

        if (GlobalContext.localMode) {
            return pairOffline(simpleCloudEnabled);
        }

        // this list has to be sent to Cloud
        final List<Activations.Device> apMacs = new ArrayList<>();

        // GlobalContext.properties maps a controller uid to its stored MAC. JSON Climatix
        // controllers are sent as CLIMATIX and Modbus ones as CLOUD_AP. Any other kind is left
        // out, as is a uid for which the theme store returns neither info type.
        if (GlobalContext.properties != null) {
            for (final Map.Entry<String, String> entry : GlobalContext.properties.entrySet()) {
                final String uid = entry.getKey();
                final String mac = entry.getValue();

                final ControllerInfo controllerInfo = GlobalContext.themeStore.getController(uid);

                DeviceType type = null;

                if (controllerInfo instanceof ClimatixJSONControllerInfo) {
                    type = DeviceType.CLIMATIX;
                } else if (controllerInfo instanceof ClimatixModbusControllerInfo) {
                    type = DeviceType.CLOUD_AP;
                }

                if (type != null) {
                    apMacs.add(new Activations.Device(type, mac));
                }
            }
        }

        AppLog.info("(Re)activating App in Cloud");

        GlobalContext.gson.toJson(apMacs);

        final AppActivationStatus aas;

        // Without a stored token this is a first activation; when a token exists, it is sent along
        // with the config id and the device list.
        if (GlobalContext.token == null) {
            aas = Activations.activate(GlobalContext.configId, apMacs);
        } else {
            aas = Activations.activateWithToken(GlobalContext.token, GlobalContext.configId, apMacs);
        }

        if (aas.isSuccess()) {
            // Pairing successful, get Token
            ConfigUtils.setToken(aas.getMessage());

            AppLog.info("Pairing MAC in Cloud successful");

            // Only controllers whose MAC was fetched are promoted; those at NONE stay there.
            for (final Controller controller : ControllerRegistry.getAllControllers()) {
                if (ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.FETCHED) {
                    ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.INITIALIZED);
                }
            }

            // Topic registration is best effort: any exception in this block is logged, and the
            // method still returns PAIRED.
            try {
                // we need to register topics here
                final Map<String, Set<String>> topicsPerConfig = ConfigUtils.getWantedRegisteredTopics();
                final Set<String> topics = new HashSet<>();
                // This config's entry is replaced by a fresh empty set, so topics from an earlier
                // activation are dropped while the entries of other configs are kept.
                topicsPerConfig.put(GlobalContext.configId, topics);

                final Language lang = LanguageManager.getAppLanguage();

                final Boolean showCloudNotifications = GlobalContext.themeStore.alarms.showCloudNotifications;
                // A null setting counts as off, and in that case this config is saved with no
                // wanted topics.
                final boolean wantNotifications = showCloudNotifications != null && showCloudNotifications;

                if (wantNotifications) {
                    topics.add(DeviceIds.toCloudId(GlobalContext.configId));

                    for (final Activations.Device apMac : apMacs) {
                        // Locale.US keeps the upper-casing independent of the device language, so
                        // a letter such as i is mapped the same way everywhere.
                        topics.add(apMac.id.toUpperCase(Locale.US));
                    }

                    final BinaryDeviceInfo defAlarmClass = GlobalContext.themeStore.alarms.defaultAlarmClass;
                    // true if at least one alarm class is not readable, so classes are subscribed one by one
                    boolean anyRestricted = false;

                    // One unreadable class is enough to stop the scan and switch to per-class
                    // topics below.
                    for (BinaryDeviceInfo alarmClass : UnmodifiableList.unmodifiableList(GlobalContext.themeStore.alarms.alarmClasses)) {
                        if (!RoleAccess.hasReadAccessToAny(alarmClass, defAlarmClass)) {
                            anyRestricted = true;
                            break;
                        }
                    }

                    // Restricted roles get one topic per readable class on each cloud-enabled
                    // router; otherwise each such router gets a single topic covering all classes.
                    if (anyRestricted) {
                        for (final Controller controller : ControllerRegistry.getAllControllers()) {
                            if (controller instanceof ControllerRouter) {
                                final ControllerRouter cr = (ControllerRouter) controller;

                                if (cr.getControllerInfo().isIxmeroCloudAvailable()) {
                                    final String apId = GlobalContext.storage.getCloudApId(controller.getInfo().getUid());
                                    final Long port = GlobalContext.storage.getCloudPort(controller.getInfo().getUid());

                                    if (DeviceIds.isHostOrResourceId(apId)) {
                                        // One topic per class index from 0 to 15 (at most the
                                        // number of classes). For example,
                                        // apId "ab12", port 502 and i = 3 give
                                        // "AB12.H502.alarms.class.3." followed by the language
                                        // locale.
                                        for (int i = 0; i < 16 && i < GlobalContext.themeStore.alarms.alarmClasses.size(); i++) {
                                            final BinaryDeviceInfo alarmClass = UnmodifiableList.unmodifiableList(GlobalContext.themeStore.alarms.alarmClasses).get(i);

                                            if (RoleAccess.hasReadAccessToAny(alarmClass, defAlarmClass)) {
                                                topics.add(
                                                        apId.toUpperCase(Locale.US)
                                                                + ".H" + port
                                                                + ".alarms.class." + i
                                                                + "." + lang.locale);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        for (final Controller controller : ControllerRegistry.getAllControllers()) {
                            if (controller instanceof ControllerRouter) {
                                final ControllerRouter cr = (ControllerRouter) controller;

                                if (cr.getControllerInfo().isIxmeroCloudAvailable()) {
                                    final String apId = GlobalContext.storage.getCloudApId(controller.getInfo().getUid());
                                    final Long port = GlobalContext.storage.getCloudPort(controller.getInfo().getUid());

                                    if (DeviceIds.isHostOrResourceId(apId)) {
                                        // For example, apId "ab12" and port 502 give
                                        // "AB12.H502.alarms.class.all." followed by the language
                                        // locale.
                                        final String alarmClassTopic = apId.toUpperCase(Locale.US)
                                                + ".H" + port
                                                + ".alarms.class.all."
                                                + lang.locale;
                                        topics.add(alarmClassTopic);
                                    }
                                }
                            }
                        }
                    }
                }

                // Saved before the sync thread starts; activateApp returns without waiting for the
                // sync to finish.
                ConfigUtils.saveWantedRegisteredTopics(topicsPerConfig);

                new Thread(() -> TopicSubscriber.syncTopics(), "Firebase synchronize topics").start();
            } catch (final Exception e) {
                AppLog.error("Could not subscribe to alarm notifications", e);
            }

            return PairingState.PAIRED;
        } else {
            AppLog.warn("Online pairing result: " + aas.getMessage());

            // A null or FAILED_OTHER result gets a second chance. Without a token, the offline
            // license check is tried. With a token, the app counts as activated before, and
            // fetched controllers are promoted anyway.
            if (aas.getResult() == null || aas.getResult() == AppActivationStatus.Result.FAILED_OTHER) {
                if (GlobalContext.token == null) {
                    AppLog.info("Online activation failed. Trying offline");

                    // If offline pairing does not succeed, execution falls through to the reset
                    // and the switch below, which return PAIRING_ERROR for both FAILED_OTHER and a
                    // null result.
                    final PairingState pairingState = pairOffline(simpleCloudEnabled);

                    if (pairingState == PairingState.PAIRED) {
                        return pairingState;
                    }
                } else {
                    for (final Controller controller : ControllerRegistry.getAllControllers()) {
                        if (ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.FETCHED) {
                            ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.INITIALIZED);
                        }
                    }

                    AppLog.info("Online activation failed but activated before.");
                    return PairingState.PAIRED;
                }
            }

            // Every remaining failure undoes the MAC fetch: FETCHED controllers go back to NONE
            // and lose their stored MAC, so the next pairing reads them again.
            for (final Controller controller : ControllerRegistry.getAllControllers()) {
                if (ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.FETCHED) {
                    ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.NONE);
                    ConfigUtils.removeMac(controller.getInfo().getUid());
                }
            }

            if (aas.getResult() != null) {
                switch (aas.getResult()) {
                    case FAILED_OTHER:
                        return PairingState.PAIRING_ERROR;

                    // Unlike DEACTIVATED, this result and FAILED_BAD_TOKEN also null the stored
                    // MACs and the token.
                    case FAILED_BAD_PLC:
                        AppLog.error("PLC refused by Cloud");
                        ConfigUtils.saveMacs(null);
                        ConfigUtils.setToken(null);
                        return PairingState.WRONG_MAC;

                    case FAILED_BAD_TOKEN:
                        ConfigUtils.saveMacs(null);
                        ConfigUtils.setToken(null);
                        return PairingState.WRONG_TOKEN;

                    case DEACTIVATED:
                        AppLog.error("Configuration has been deactivated.");
                        return PairingState.DEACTIVATED;

                    default:
                        AppLog.error("Pairing MAC in Cloud failed");
                        return PairingState.PAIRING_ERROR;
                }
            } else {
                AppLog.error("Pairing MAC in Cloud failed");
                return PairingState.PAIRING_ERROR;
            }
        }
    }

    /**
     * Only routers take part; other controllers are skipped. A valid license promotes a FETCHED
     * router and enables it, and an invalid one demotes, disables and forgets it. The result is
     * PAIRED if at least one router succeeded, so with no routers at all it is PAIRING_ERROR.
     */
    private static PairingState pairOffline(final boolean simpleCloudEnabled) {
        boolean pairSuccess = false;

        for (final Controller controller : ControllerRegistry.getAllControllers()) {
            if (controller instanceof ControllerRouter) {
                final ControllerRouter router = (ControllerRouter) controller;
                Boolean licenseValid = verifyLicense(router);

                // Anything other than a confirmed license leads to one forced reread of the MAC
                // and signature, followed by a second check.
                if (licenseValid == null || !licenseValid) {
                    if (!controller.isEnabled) {
                        // offline pairing requires devices to be read
                        AppLog.log(Level.WARN, "Controller is disabled while offline pairing!");
                        controller.setEnabled(true);
                    }

                    final StringValue macValue = controller.specialDevices.macDevice;
                    final StringGroup signatureValue = controller.specialDevices.signatureDevice;

                    macValue.refresh(true, true);
                    if (signatureValue != null) {
                        signatureValue.refresh(true, true);
                    }

                    controller.sendDummyAction();

                    licenseValid = verifyLicense(router);
                }

                AppLog.info("Offline pairing for controller " + controller.getInfo().name + " " + controller.getInfo().getUid() + ": " + licenseValid);

                if (licenseValid == null) {
                    // Values that still could not be read count as success only when simple cloud
                    // is enabled. The |= keeps an earlier router's success: a first router that
                    // returns true and a second that returns null with simple cloud off still give
                    // PAIRED.
                    pairSuccess |= simpleCloudEnabled;
                } else if (licenseValid) {
                    if (ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.FETCHED) {
                        ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.INITIALIZED);
                        controller.setEnabled(true);
                    }

                    pairSuccess = true;
                } else {
                    // Only a controller at FETCHED is disabled and reset; one that is already
                    // INITIALIZED keeps its state and its MAC even if its license now fails.
                    if (ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.FETCHED) {
                        ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.NONE);
                        controller.setEnabled(false);
                        ConfigUtils.removeMac(controller.getInfo().getUid());
                    }
                }
            }
        }

        if (pairSuccess) {
            return PairingState.PAIRED;
        } else {
            return PairingState.PAIRING_ERROR;
        }
    }

    /**
     * Three-way result. It is null while the MAC or the signature is unread (NONE or
     * NO_CONNECTION), and pairOffline then rereads once. It is FALSE when no signature device is
     * mapped or the values are malformed. Otherwise it is whatever VerificationCache.verify
     * returns.
     */
    private static Boolean verifyLicense(final ControllerRouter router) {
        final StringGroup signatureValue = router.specialDevices.signatureDevice;
        Boolean validationResult = null; // null means: reattempt

        if (signatureValue != null) {
            final StringValue macValue = router.specialDevices.macDevice;

            final eu.ixmero.value.StringValue macValueRaw = macValue.getStringValue();
            final eu.ixmero.value.StringValue signatureValueRaw = signatureValue.getResult();

            if (macValueRaw.getStatus() == ValueStatus.NO_CONNECTION
                    || macValueRaw.getStatus() == ValueStatus.NONE) {
                AppLog.info("Could not pair offline (MAC): " + macValueRaw);
            } else if (signatureValueRaw.getStatus() == ValueStatus.NO_CONNECTION
                    || signatureValueRaw.getStatus() == ValueStatus.NONE) {
                AppLog.info("Could not pair offline (Signature): " + signatureValueRaw);
            } else {
                final String signature = signatureValue.toStringValue(signatureValueRaw);
                final String macAddress = macValue.toStringValue(macValueRaw);

                // The MAC must be exactly 17 characters, such as "00:1A:2B:3C:4D:5E", which is six
                // pairs with five separators. Any other length, or an empty signature, gives false
                // without calling the verifier.
                if ((signature == null || signature.isEmpty())
                        || (macAddress == null || macAddress.length() != 17)) {
                    validationResult = false;

                    AppLog.info("License verification result: " + validationResult);
                } else {
                    validationResult = VerificationCache.verify(macAddress, signature);

                    if (!validationResult) {
                        AppLog.info("License verification result: " + validationResult);
                    }
                }
            }
        } else {
            validationResult = Boolean.FALSE;
        }

        return validationResult;
    }
}

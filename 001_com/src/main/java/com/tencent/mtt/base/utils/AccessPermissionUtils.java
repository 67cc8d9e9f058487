/*
 * Checks which app is calling into this process over Binder. It uses two static lists that the
 * static initializer fills once: a list of package names and a list of two certificate signatures.
 * The package check accepts the caller when its calling uid is this process's own uid or the
 * installed uid of a listed package. The signature check looks up every package that shares the
 * calling uid and accepts the caller when any of their signing certificates equals a stored one.
 * Both read Binder.getCallingUid, which returns this process's own uid when no Binder transaction
 * is being handled.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Process;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AccessPermissionUtils {

    /**
     * Package names whose installed uid is accepted as a caller uid; the lookup goes by name, so a
     * listed package that is not installed simply never matches.
     */
    private static List<String> trustedPackages = new ArrayList<>();
    /**
     * Holds the two signatures the static block adds; a match against either one is enough, so
     * their order does not change the result.
     */
    private static List<Signature> trustedSignatures;

    static {
        trustedPackages.add("com.tencent.mtt");
        trustedPackages.add("com.tencent.qbx");

        trustedSignatures = new ArrayList<>();
        trustedSignatures.add(buildSecondarySignature());
        trustedSignatures.add(buildPrimarySignature());
    }

    /**
     * Signature(String) parses the hex text as the raw certificate bytes that Signature.equals
     * later compares.
     */
    private static Signature buildPrimarySignature() {
        Signature sign = new Signature(
                "308201f730820160a00302010202045024c9ed300d06092a864886f70d01010505003040310b300906035504061302434e3110300e060355040a130754454e43454e54310d300b060355040b13046d6270643110300e0603550403130774656e63656e74301e170d3132303831303038343432395a170d3339313232373038343432395a3040310b300906035504061302434e3110300e060355040a130754454e43454e54310d300b060355040b13046d6270643110300e0603550403130774656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100a617b39f95de59e85dc80663c13157dcde1e0659267e7bb5aa94e383b7c2d021d5f725671f929407ba8f41b38a9fa43b2474ad5501159e655ba427ffcc0e73bb650f451f607756873575e5059e77216e7f75b709c7e698d312e4036965ce87d1d48d737c1549e9a3d84b2b7b277c60ebb64df0c2f4e355e0e019c5dc1d5288bf0203010001300d06092a864886f70d01010505000381810049bf487b2a700620427b0397004aa989222c0ea0bc7d68a8f90f175ba560d368de37bcba9f9bea67be06715887625369bbb55a4637b65398637e2df52ac7ac8138547037930cee799b19fdc787e807492e9fa261c7c0caefb82088243c1a1945839f3a0b4b935cc23cc319878d74f024233ea1bbfb47e8a9a63acc40587f0fee");
        return sign;
    }

    private static Signature buildSecondarySignature() {
        Signature sign2 = new Signature(
                "3082023f308201a8a00302010202044c46914a300d06092a864886f70d01010505003064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f301e170d3130303732313036313835305a170d3430303731333036313835305a3064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f30819f300d06092a864886f70d010101050003818d0030818902818100c209077044bd0d63ea00ede5b839914cabcc912a87f0f8b390877e0f7a2583f0d5933443c40431c35a4433bc4c965800141961adc44c9625b1d321385221fd097e5bdc2f44a1840d643ab59dc070cf6c4b4b4d98bed5cbb8046e0a7078ae134da107cdf2bfc9b440fe5cb2f7549b44b73202cc6f7c2c55b8cfb0d333a021f01f0203010001300d06092a864886f70d010105050003818100b007db9922774ef4ccfee81ba514a8d57c410257e7a2eba64bfa17c9e690da08106d32f637ac41fbc9f205176c71bde238c872c3ee2f8313502bee44c80288ea4ef377a6f2cdfe4d3653c145c4acfedbfbadea23b559d41980cc3cdd35d79a68240693739aabf5c5ed26148756cf88264226de394c8a24ac35b712b120d4d23a");
        return sign2;
    }

    /**
     * Returns true as soon as one check passes, so a caller in this process succeeds on the first
     * iteration; a listed package that is not installed is logged and skipped rather than failing
     * the whole check.
     */
    public static boolean isTrustedCallerPackage(Context ctxt) {
        boolean legalRequester = false;

        for (String pack : trustedPackages) {
            // The calling uid does not change between iterations, so each pass reads the same
            // value.
            int uid = Binder.getCallingUid();
            if (uid == Process.myUid()) {
                legalRequester = true;
                break;
            }

            try {
                ApplicationInfo info = ctxt.getPackageManager().getApplicationInfo(pack, 0);
                // For example, if the second listed package is installed with uid 10123 and the
                // calling uid is 10123, the first name misses and the second one returns true.
                if (info.uid == uid) {
                    legalRequester = true;
                    break;
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return legalRequester;
    }

    /**
     * Resolves the calling uid to its packages, because several packages can share one uid, and
     * compares each of their signatures against both stored signatures.
     */
    public static boolean isCallerSignatureTrusted(Context ctxt) {
        boolean isSigntrue = false;
        int uid = Binder.getCallingUid();
        // Despite its name this holds this process's uid; it is only logged.
        int pid = Process.myUid();

        LogUtils.d("AccessPermissionUtils" , ">>>> calling uid: " + uid);
        LogUtils.d("AccessPermissionUtils" , ">>>> my uid: " + pid);


        PackageManager pm = ctxt.getPackageManager();
        String[] packs = pm.getPackagesForUid(uid);
        // A uid with no packages behind it fails at once, before any signature is read.
        if (packs == null || packs.length < 1) {
            return false;
        }

        // A NameNotFoundException for any package ends the scan of all remaining packages, and the
        // method returns whatever flag was set before it.
        try {
            for (String pack : packs) {
                LogUtils.d("AccessPermissionUtils" , "packages for uid: " + pack);

                PackageInfo packInfo = pm.getPackageInfo(pack, PackageManager.GET_SIGNATURES);
                Signature[] signatures = (packInfo != null ? packInfo.signatures : null);

                if (signatures != null) {
                    for (Signature sin : signatures) {
                        LogUtils.d("AccessPermissionUtils" , "package signatures: " + sin);

                        for (Signature signature : trustedSignatures) {
                            if (signature.equals(sin)) {
                                isSigntrue = true;
                                break;
                            }
                        }

                        // Once a match is found, the rest of this package's signatures are not
                        // compared.
                        if (isSigntrue) {
                            break;
                        }
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return isSigntrue;
    }
}

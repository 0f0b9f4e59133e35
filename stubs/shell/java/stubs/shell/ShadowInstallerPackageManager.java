/*
 * Fills PackageInfo.signatures from the archive's JAR (v1) signature alone, verifying every entry
 * outside META-INF and requiring one shared signer; the platform also reads v2 and later signature
 * blocks, which this stub ignores.
 */
package stubs.shell;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's package installer part that Robolectric lacks: reading the signer of a downloaded
 * APK (v1, JAR signing). Robolectric parses the archive's manifest but cannot collect its
 * certificates (no native zip), so this checks every entry's signature with java.util.jar and
 * reports the signer's certificate, as the platform does. An archive with an unsigned or
 * differently signed entry gets no signatures.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowInstallerPackageManager extends ShadowApplicationPackageManager {

	@Override
	protected PackageInfo getPackageArchiveInfo(String path, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = signers(path);
		}
		return info;
	}

	private static Signature[] signers(String path) {
		Certificate signer = null;
		try (JarFile jar = new JarFile(path, true)) {
			byte[] buf = new byte[8192];
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buf) != -1) {
						// reading the whole entry checks its digest
					}
				}
				CodeSigner[] signers = entry.getCodeSigners();
				if (signers == null || signers.length != 1) {
					return null;
				}
				Certificate c = signers[0].getSignerCertPath().getCertificates().get(0);
				if (signer != null && !signer.equals(c)) {
					return null;
				}
				signer = c;
			}
			return signer == null ? null : new Signature[] { new Signature(signer.getEncoded()) };
		} catch (Exception e) {
			return null;
		}
	}
}

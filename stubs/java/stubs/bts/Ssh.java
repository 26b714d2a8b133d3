/* Stand-in base station: its SSH service (Apache MINA sshd), on port 22 of its address while the
 * service is enabled. It logs in the site's accounts and answers two commands over its file
 * folder (the data folder "files"): "cat PATH" and "ls PATTERN 2>/dev/null | tail -1 | xargs
 * cat". It offers diffie-hellman-group14-sha1 and ssh-rsa with an RSA host key, which the
 * tool's SSH client needs. */
package stubs.bts;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

final class Ssh
{
	private static final Pattern LS = Pattern.compile("ls (\\S+) 2>/dev/null \\| tail -1 \\| xargs cat");

	private final String myAddress;
	private final SiteData mySite;
	private final File myFiles;
	private SshServer myServer;
	private SimpleGeneratorHostKeyProvider myHostKey;

	Ssh(String address, SiteData site, File files) {
		myAddress = address;
		mySite = site;
		myFiles = files;
	}

	synchronized boolean isRunning() {
		return myServer != null;
	}

	synchronized void start() throws IOException {
		if (myServer != null) {
			return;
		}
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost(myAddress);
		server.setPort(22);
		if (myHostKey == null) {
			// Made once for the stand-in's life, before the first probe, so no key exchange waits for it.
			myHostKey = new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("ssh").resolve("hostkey.ser"));
			myHostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
			myHostKey.loadKeys(null);
		}
		server.setKeyPairProvider(myHostKey);
		server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				Collections.singletonList(BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
		server.setSignatureFactories(new ArrayList<>(Collections.singletonList(BuiltinSignatures.rsa)));
		server.setPasswordAuthenticator((user, password, session) -> {
			try {
				return mySite.checkAccount(user, password) != null;
			} catch (IOException e) {
				return false;
			}
		});
		server.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null) {
			@Override
			public void run() {
				try {
					getOutputStream().write(output(command));
					getOutputStream().flush();
					onExit(0);
				} catch (IOException e) {
					onExit(1, e.getMessage());
				}
			}
		});
		server.start();
		myServer = server;
	}

	synchronized void stop() throws IOException {
		if (myServer != null) {
			myServer.stop(true);
			myServer = null;
		}
	}

	/** The output of a command: the file's content, or nothing when there is no such file. */
	private byte[] output(String command) throws IOException {
		Matcher ls = LS.matcher(command);
		String path = ls.matches() ? ls.group(1) : command.startsWith("cat ") ? command.substring(4).trim() : null;
		if (path == null) {
			return ("unknown command: " + command + "\n").getBytes(StandardCharsets.UTF_8);
		}
		java.nio.file.Path file = Paths.get(myFiles.getPath(), Paths.get("/", path).normalize().toString());
		if (ls.matches()) {
			PathMatcher glob = FileSystems.getDefault().getPathMatcher("glob:" + file.getFileName());
			List<java.nio.file.Path> found = new ArrayList<>();
			try (Stream<java.nio.file.Path> list = Files.list(file.getParent())) {
				list.filter(p -> glob.matches(p.getFileName())).sorted().forEach(found::add);
			} catch (IOException e) {
				return new byte[0];
			}
			file = found.isEmpty() ? file : found.get(found.size() - 1);
		}
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
	}
}

package com.peldelia.emp.client.start;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import server.BackEnd;

/**
 * The back-end stand-in (stubs/server) for a test: started on a free port of 127.0.0.1 with a folder of its own,
 * stopped after the test. A page points the client at it with {@link #point()}.
 */
public class BackEndServer extends ExternalResource {

	private final TemporaryFolder dir = new TemporaryFolder();
	public BackEnd server;

	@Override
	protected void before() throws Throwable {
		dir.create();
		// Port 0 lets the back end take a free port, so tests running side by side don't clash;
		// point() reads the bound port back.
		server = new BackEnd(0, dir.getRoot(), "emp").start();
	}

	@Override
	protected void after() {
		// The server is stopped before its folder is deleted, so nothing is still using the files
		// when they go.
		server.stop();
		dir.delete();
	}

	/** Page script that saves the client config with this server's app and debug addresses. */
	public String point() {
		// The config is pasted into a single-quoted script string, so no value may hold a single
		// quote.
		return "empBridge.saveClientConfig('{\"appServerAddress\":\"127.0.0.1\",\"appServerPort\":\"" + server.port()
				+ "\",\"appServerName\":\"emp\",\"debugServerUrl\":\"127.0.0.1:" + server.debug.port() + "\"}');";
	}

	/** A file in the server's folder. */
	public File file(String path) {
		File file = new File(dir.getRoot(), path);
		// Missing parent folders are made, so a path like "apps/x/a.js" can be written at once.
		file.getParentFile().mkdirs();
		return file;
	}

	public File write(String path, String text) throws IOException {
		File file = file(path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}
}

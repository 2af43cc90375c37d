/*
 * Singleton holding three fixed URL constants: a latest-release API endpoint, a raw remote
 * configuration JSON file, and the releases page of the same repository. The private constructor
 * leaves INSTANCE as the only instance.
 */
package com.github.privavel.myhotpot.data.remote.github;

public final class GitHubEndpoints {
    public static final GitHubEndpoints INSTANCE = new GitHubEndpoints();

    public static final int $stable = 0;
    public static final String RELEASE_API_URL = "https://api.github.com/repos/example-org/example-app/releases/latest";
    public static final String REMOTE_CONFIG_URL = "https://github.com/example-org/example-app/raw/refs/heads/main/api/remote_config.json";
    public static final String RELEASE_PAGE_URL = "https://github.com/example-org/example-app/releases";

    private GitHubEndpoints() {
        super();
    }
}

// Backend stand-in routes for the college part.
package backend;

final class CollegeRoutes {
	private CollegeRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
	}
}

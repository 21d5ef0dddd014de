// Stand-in for an obfuscated library that can't be identified or fetched (see README).
package c.a.a;

public final class a_2 {

	private static c_2 configuration;

	// installs the configuration
	public static void d(c_2 configuration) {
		a_2.configuration = configuration;
	}

	public static b_2 b() {
		return new b_2();
	}

	public interface c_2 {
		c.a.a.d.b.c_2 a();

		c.a.a.d.a.c_2 b();
	}

	public static final class b_2 {
		private c.a.a.d.a.c_2 treeAdapter;
		private c.a.a.d.b.c_2 fileAdapter;

		public b_2 b(c.a.a.d.a.c_2 treeAdapter) {
			this.treeAdapter = treeAdapter;
			return this;
		}

		public b_2 c(c.a.a.d.b.c_2 fileAdapter) {
			this.fileAdapter = fileAdapter;
			return this;
		}

		// builds a configuration from the adapters given
		public c_2 a() {
			final c.a.a.d.a.c_2 tree = treeAdapter;
			final c.a.a.d.b.c_2 file = fileAdapter;
			return new c_2() {
				@Override
				public c.a.a.d.b.c_2 a() {
					return file;
				}

				@Override
				public c.a.a.d.a.c_2 b() {
					return tree;
				}
			};
		}
	}
}

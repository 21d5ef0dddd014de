// Stand-in for an obfuscated library that can't be identified or fetched (see README).
package c.a.a.d.b;

public interface c_2 {
}

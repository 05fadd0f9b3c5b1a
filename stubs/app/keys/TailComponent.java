// Stand-in (stubs/) for one of the media engine's bundled components (see ComponentBundle).
package app.keys;

public interface TailComponent {
}

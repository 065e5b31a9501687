package unnamed;

public class GalleryScreen extends ImageFragment {
}

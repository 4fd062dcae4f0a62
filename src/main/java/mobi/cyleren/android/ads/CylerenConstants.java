package mobi.cyleren.android.ads;

/**
 * The ad library's constants; the controller uses none of them by name.
 */
public interface CylerenConstants
{
}

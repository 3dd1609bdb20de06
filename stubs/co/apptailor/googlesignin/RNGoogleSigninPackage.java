// Stand-in for the Google sign-in package (a sign-in service, not rebuilt): a ReactPackage that adds no module here.
package co.apptailor.googlesignin;

import com.facebook.react.ReactPackage;

/**
 * Adds no module here, unlike the library's sign-in package.
 */
public class RNGoogleSigninPackage implements ReactPackage {
}

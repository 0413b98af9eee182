// Stand-in for the repackaged httpmime the app calls: a thin subclass of httpmime 4.0.1's class.
package internal.org.apache.http.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}

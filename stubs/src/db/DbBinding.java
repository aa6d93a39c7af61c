// Stand-in for the renamed WCDB orm.TableBinding that DBSendOrderPackFlow implements.
package db;

import com.tencent.wcdb.orm.TableBinding;

public interface DbBinding<T> extends TableBinding<T> {
}

// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): a query of a collection's
// documents. It filters, orders by its orderBy fields and then by id, applies its cursors by
// position against those fields, then its limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class Query
{
    public enum Direction
    {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters = new ArrayList<Object[]>();
    private final List<Object[]> orders = new ArrayList<Object[]>();
    private long limit;
    private Object[] start, end;
    private boolean startInclusive, endInclusive;

    Query(FirebaseFirestore firestore, String path)
    {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy()
    {
        Query query = new Query(firestore, path);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.limit = limit;
        query.start = start;
        query.end = end;
        query.startInclusive = startInclusive;
        query.endInclusive = endInclusive;
        return query;
    }

    private Query where(String field, String operator, Object value)
    {
        Query query = copy();
        query.filters.add(new Object[] { field, operator, value });
        return query;
    }

    public Query whereEqualTo(String field, Object value)
    {
        return where(field, "==", value);
    }

    public Query whereGreaterThan(String field, Object value)
    {
        return where(field, ">", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value)
    {
        return where(field, ">=", value);
    }

    public Query whereLessThan(String field, Object value)
    {
        return where(field, "<", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value)
    {
        return where(field, "<=", value);
    }

    public Query orderBy(String field, Direction direction)
    {
        Query query = copy();
        query.orders.add(new Object[] { field, direction });
        return query;
    }

    public Query limit(long limit)
    {
        if (limit < 1)
        {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAt(Object... fieldValues)
    {
        return cursor("startAt", fieldValues, true, true);
    }

    public Query startAfter(Object... fieldValues)
    {
        return cursor("startAfter", fieldValues, true, false);
    }

    public Query endAt(Object... fieldValues)
    {
        return cursor("endAt", fieldValues, false, true);
    }

    public Query endBefore(Object... fieldValues)
    {
        return cursor("endBefore", fieldValues, false, false);
    }

    private Query cursor(String method, Object[] values, boolean isStart, boolean inclusive)
    {
        if (values.length > orders.size())
        {
            throw new IllegalArgumentException("Too many arguments provided to " + method + "(). The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        Query query = copy();
        if (isStart)
        {
            query.start = values;
            query.startInclusive = inclusive;
        }
        else
        {
            query.end = values;
            query.endInclusive = inclusive;
        }
        return query;
    }

    public Task<QuerySnapshot> get(Source source)
    {
        return firestore.read(source, this::run);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener)
    {
        return firestore.listen(this::run, listener);
    }

    private QuerySnapshot run()
    {
        List<DocumentSnapshot> documents = new ArrayList<DocumentSnapshot>();
        for (DocumentSnapshot document : firestore.children(path))
        {
            if (matches(document)
                    && (start == null || Integer.signum(compareToCursor(document, start)) >= (startInclusive ? 0 : 1))
                    && (end == null || Integer.signum(compareToCursor(document, end)) <= (endInclusive ? 0 : -1)))
            {
                documents.add(document);
            }
        }
        // Only the orderBy fields and then the id set the order, whereas Firestore, when there is
        // no orderBy, also orders by the field of an inequality filter.
        documents.sort(this::order);
        return new QuerySnapshot((limit > 0 && documents.size() > limit) ? documents.subList(0, (int) limit) : documents);
    }

    /** Every filter holds, on a value of the filter's type, and every orderBy field is present. */
    private boolean matches(DocumentSnapshot document)
    {
        for (Object[] filter : filters)
        {
            Object value = FirebaseFirestore.fieldValue(document.data, (String) filter[0]);
            // A filter never matches a missing or null field, so whereEqualTo(field, null) returns
            // nothing, whereas in Firestore it matches documents whose field holds null.
            if (value == null || FirebaseFirestore.rank(value) != FirebaseFirestore.rank(filter[2]))
                return false;
            int c = FirebaseFirestore.compare(value, filter[2]);
            String operator = (String) filter[1];
            if (!(c == 0 && operator.contains("=") || c < 0 && operator.startsWith("<") || c > 0 && operator.startsWith(">")))
                return false;
        }
        for (Object[] order : orders)
        {
            if (FirebaseFirestore.fieldValue(document.data, (String) order[0]) == null)
                return false;
        }
        return true;
    }

    private int order(DocumentSnapshot a, DocumentSnapshot b)
    {
        boolean descending = false;
        for (Object[] order : orders)
        {
            descending = order[1] == Direction.DESCENDING;
            int c = FirebaseFirestore.compare(FirebaseFirestore.fieldValue(a.data, (String) order[0]), FirebaseFirestore.fieldValue(b.data, (String) order[0]));
            if (c != 0)
                return descending ? -c : c;
        }
        int c = a.getId().compareTo(b.getId());
        return descending ? -c : c;
    }

    /** Where the document stands against the cursor, in the query's order. */
    private int compareToCursor(DocumentSnapshot document, Object[] cursor)
    {
        for (int i = 0; i < cursor.length; i++)
        {
            Object[] order = orders.get(i);
            int c = FirebaseFirestore.compare(FirebaseFirestore.fieldValue(document.data, (String) order[0]), cursor[i]);
            if (c != 0)
                return (order[1] == Direction.DESCENDING) ? -c : c;
        }
        return 0;
    }
}

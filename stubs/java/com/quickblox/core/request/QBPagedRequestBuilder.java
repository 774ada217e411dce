// Stand-in for QuickBlox's QBPagedRequestBuilder (page and page size of a list request); the in-process server answers every item at once.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {
}

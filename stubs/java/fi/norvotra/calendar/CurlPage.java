// Stand-in for the calendar page-curl view's page: the same as fi.norvotra.curl.CurlPage
package fi.norvotra.calendar;

public class CurlPage extends fi.norvotra.curl.CurlPage {
}

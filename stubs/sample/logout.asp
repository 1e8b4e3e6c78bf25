<html><body>已退出</body></html>

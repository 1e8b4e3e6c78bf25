<html><head><title>房介宝</title></head><body>首页</body></html>
